/*
 * Discovers peers on the local network by listening for UDP datagrams on a fixed port and
 * remembering the ones heard recently. run binds the socket, starts a one-second timer and then
 * blocks in a receive loop. Each datagram is parsed from JSON into T, filtered by app id and IP,
 * and stored in ChannelsRestore keyed by IP. The timer thread reads the same store, drops stale
 * entries and hands the rest to the ResultListener, so the map is shared between the receive
 * thread and the timer thread.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp.core;

import android.content.Context;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortSearcher<T extends BaseUdpMessage> implements Runnable {
    /**
     * Age limit in milliseconds. Because pruning runs once a second, a peer drops out between
     * three and four seconds after its last datagram.
     */
    private static final long UPDATE_PERIOD = 3000;
    private static final String TAG = "PortSearcher";
    private Context mContext;
    private DatagramSocket socket;
    private int port;

    private boolean isRunning = false;
    private Class<T> mTClass;
    private Gson gson;
    private String appUuid;
    private PortSearcher<T>.ChannelsRestore<T> mRestore;
    private ResultListener<T> mResultListener;
    private Timer mTimer;

    public PortSearcher(Context context, int port, Class<T> classes, String appUuid) {
        mContext = context;
        this.port = port;
        this.mTClass = classes;
        gson = new Gson();
        this.appUuid = appUuid;
        mRestore = new ChannelsRestore<>();
    }

    /**
     * Must be set before the search starts, because the timer task calls the listener without
     * checking for null.
     */
    public void setResultListener(ResultListener<T> resultListener) {
        this.mResultListener = resultListener;
    }

    @Override
    public void run() {
        try {
            isRunning = true;

            // stopSearch closes the socket and resets it to null, so a run after a stop binds a
            // new socket to the same port.
            if (socket == null) {
                socket = new DatagramSocket(port);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
            }

            startTimer();
            listenForResponses(socket);
        } catch (IOException ex) {
            // Also reached when stopSearch closes the socket while receive is blocked, because
            // closing makes receive throw a SocketException.
            Log.e(TAG, "Could not send discovery request", ex);
        }
    }

    private void startTimer() {

        // Fires after one second and then every second on the timer's own thread. Each tick
        // reports the current list even if it has not changed.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                mResultListener.onChanged(mRestore.getDevices());
            }
        }, 1000, 1000);
    }


    /**
     * A running instance is stopped first, closing its socket and timer, and then run executes on
     * a new single-thread executor. Calling shutdown lets that thread end once run returns.
     */
    public static void startSearch(PortSearcher portSearcher) {
        if (portSearcher.isRunning) {
            portSearcher.stopSearch();
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(portSearcher);
        executorService.shutdown();
    }

    public void stopSearch() {
        isRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void listenForResponses(DatagramSocket socket) throws IOException {
        byte[] buf = new byte[512];
        try {
            while (isRunning) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);

                String data = new String(packet.getData(), 0, packet.getLength());
                Log.d(TAG, "Received response " + data);
                T message;

                try {
                    message = gson.fromJson(data, mTClass);
                } catch (JsonSyntaxException ex) {

                    continue;
                }

                // Drops messages that decode to null, such as an empty payload. It also drops
                // those with another app id and those with no IP, since the IP is the map key.
                if (message == null || !appUuid.equals(message.getAppUuid())) {
                    continue;
                }

                if (message.getIp() == null) {
                    continue;
                }

                mRestore.addChannel(message);

            }
        } catch (SocketTimeoutException ex) {
            Log.d(TAG, "Receive timed out");
        }

    }

    public interface ResultListener<T> {
        void onChanged(List<T> list);
    }

    private class ChannelsRestore<T extends BaseUdpMessage> {

        private ConcurrentHashMap<String, T> devices;

        public ChannelsRestore() {
            devices = new ConcurrentHashMap<>();
        }

        /**
         * Ignores datagrams from this device's own Wi-Fi address. Because entries are keyed by IP,
         * a newer message from the same address replaces the older one and refreshes its
         * timestamp.
         */
        public void addChannel(T device) {
            if (device.getIp().equals(NetworkUtil.getWifiIp(mContext)))
                return;
            device.setTimestamp();
            devices.put(device.getIp(), device);
        }

        /**
         * First prunes entries older than UPDATE_PERIOD, then copies the rest into a new list.
         * Example: at now = 13001 the cutoff is 10001, so an entry stamped 10000 is removed. The
         * concurrent map lets this iterate and remove while the receive thread keeps adding.
         */
        public List<T> getDevices() {
            Iterator<T> iterator;
            T device;
            for (iterator = devices.values().iterator(); iterator.hasNext(); ) {
                device = iterator.next();
                if (device.getTimestamp() < (System.currentTimeMillis() - UPDATE_PERIOD)) {
                    iterator.remove();
                }
            }

            List<T> list = new ArrayList<>();
            for (iterator = devices.values().iterator(); iterator.hasNext(); ) {
                device = iterator.next();
                list.add(device);
            }

            return list;
        }
    }
}
