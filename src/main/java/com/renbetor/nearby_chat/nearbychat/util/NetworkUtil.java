/*
 * Turns WifiManager's int addresses into dotted text and into the subnet broadcast InetAddress,
 * reading both through the application context.
 */
package com.renbetor.nearby_chat.nearbychat.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The device's Wi-Fi addresses, from WifiManager. Android gives IPv4 addresses as ints with the
 * first byte lowest.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static String getWifiIp(Context context) {
        int ip = wifiManager(context).getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
    }

    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Shifting by k*8 takes the lowest byte first, matching the int's byte order.
            quads[k] = (byte) (broadcast >> k * 8);
        }
        return InetAddress.getByAddress(quads);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
