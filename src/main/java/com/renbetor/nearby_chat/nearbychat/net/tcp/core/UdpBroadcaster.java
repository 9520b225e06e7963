/*
 * Broadcasts a JSON-encoded BaseUdpMessage on the local network at regular intervals so that
 * listeners on discoveryPort, such as PortSearcher, can find this device. A Timer runs
 * BroadcastTask at once and then every timerPeriod ms. Each run stamps the message with the
 * current Wi-Fi IP, serializes it with Gson and sends it from its own socket to the subnet
 * broadcast address.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp.core;

import android.content.Context;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.util.NetworkUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public class UdpBroadcaster  {

    private Timer timer;
    private BroadcastTask mBroadcastTask;
    private Context mContext;
    private long timerPeriod;
    private int discoveryPort;
    private BaseUdpMessage mMessage;



    public UdpBroadcaster (Context context,
                           long timerPeriod, int discoveryPort) {
        mContext = context;
        this.timerPeriod = timerPeriod;
        this.discoveryPort = discoveryPort;
        timer = new Timer();
        mBroadcastTask = new BroadcastTask();
    }

    /**
     * setMessage must be called first, since each run dereferences mMessage. A cancelled Timer and
     * an already scheduled task cannot be scheduled again, so start works once per instance and
     * stop cannot be undone.
     */
    public void start() {
        timer.schedule(mBroadcastTask, 0, timerPeriod);
    }

    public void stop() {
        timer.cancel();
        if (mBroadcastTask.socket != null)
            mBroadcastTask.socket.close();
    }

    public void setMessage(BaseUdpMessage msg){
        mMessage = msg;
    }


    private class BroadcastTask extends TimerTask {

        DatagramSocket socket = null;

        public BroadcastTask() {
            try {
                // Port 0 binds any free local port; receivers only care about the destination
                // port.
                socket = new DatagramSocket(0);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();

            }

        }


        @Override
        public void run() {

            try {
                sendMessage(socket);
            } catch (SocketException e) {
                e.printStackTrace();
                Log.d("BroadcastTask", "SocketException");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("BroadcastTask", "IOException");
            }
        }

        private void sendMessage(DatagramSocket socket) throws IOException {
            String dataString =  fillMessage();
                    socket.send(new DatagramPacket(dataString.getBytes(), dataString.getBytes().length,
                    NetworkUtil.getBroadcastAddress(mContext), discoveryPort));
            Log.d("TCP_CORE", "broadcast >>" + NetworkUtil.getBroadcastAddress(mContext).getHostAddress() + ">>" + dataString);
        }
    }

    private String fillMessage() {
        // The IP is refreshed on every send, so a changed Wi-Fi address is picked up on the next
        // tick.
        mMessage.setIp(NetworkUtil.getWifiIp(mContext));
        return new Gson().toJson(mMessage);
    }
}
