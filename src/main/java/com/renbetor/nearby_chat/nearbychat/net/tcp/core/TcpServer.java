/*
 * Accepts TCP clients on a port chosen by the system and keeps one Connection thread per remote IP
 * address. run opens the ServerSocket, reports the port through onSocketOpened and loops on accept
 * until stopServer closes the socket, then reports onStop. Each Connection forwards the lines it
 * reads to the shared ConnectionsListener and sends a heartbeat every second. When it ends, it
 * closes itself and removes itself from mConnections. That map is concurrent because the accept
 * thread, the connection threads and the callers of sendMessage all use it.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TcpServer implements Runnable {


    private ServerSocket serverSocket;
    private boolean mRunning = false;
    private int port;

    private ConnectionsListener mListener;
    private ConcurrentHashMap<String, Connection> mConnections;

    public TcpServer(ConnectionsListener connectionsListener) {
        mListener = connectionsListener;
        mConnections = new ConcurrentHashMap<>();
    }


    public interface ConnectionsListener {
        void onClientConnected(String connectionSocketName);

        void onDisconnected(String connectionSocketName);

        void messageReceived(String message);

        void onSocketOpened(int port);

        void onStop();
    }


    @Override
    public void run() {
        mRunning = true;

        try {
            openSocket();
            waitConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mListener.onStop();
    }

    public void openSocket() throws IOException {


        // Port 0 asks the system for a free port. The real number is only known after binding,
        // which is why getLocalPort and the callback follow.
        serverSocket = new ServerSocket(0);
        port = serverSocket.getLocalPort();
        mListener.onSocketOpened(port);

    }

    private void waitConnection() throws IOException {
        Connection connection;


        while (mRunning) {
            Socket client = serverSocket.accept();
            connection = new Connection(client);
            addConnection(connection);
            connection.start();
        }
    }

    private void addConnection(Connection connection) {
        // Keyed by remote IP, so a client reconnecting from the same address replaces its old
        // connection, and the old one is closed. That old thread's removeConnection then finds the
        // new entry and leaves it in place.
        Connection old = mConnections.put(connection.getSocketName(), connection);
        if (old != null)
            old.close();
        mListener.onClientConnected(connection.getSocketName());

    }

    private void removeConnection(String socketName, Connection connection) {

        // The two-argument remove deletes only if the map still holds this exact Connection. So
        // onDisconnected fires at most once per connection, and not for an entry that was replaced
        // or already removed.
        if (mConnections.remove(socketName, connection))
            mListener.onDisconnected(socketName);
    }

    /**
     * Removes entries directly, so the connection threads' later removeConnection calls find
     * nothing and onDisconnected is not reported for them.
     */
    public void closeAllConnections() {
        Iterator<Connection> iterator = mConnections.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().close();
            iterator.remove();
        }
    }

    /**
     * Returns a snapshot copy; connects and disconnects after the call do not change it.
     */
    public List<Connection> getConnections() {
        List<Connection> list = new ArrayList<>();
        for (Connection c : mConnections.values()) {
            list.add(c);
        }
        return list;
    }

    public void sendMessage(String str) {
        for (Connection c : mConnections.values()) {
            // Encoded with the platform default charset; each Connection appends the newline.
            c.sendMessage(str.getBytes());
        }
    }

    public void stopServer() {
        mRunning = false;
        try {
            // Closing the server socket makes the blocked accept throw, which ends run and
            // triggers onStop.
            serverSocket.close();
            closeAllConnections();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private class Connection extends Thread {
        private final Socket socket;
        private PrintWriter mOut;
        private BufferedReader in;
        private String name;
        private boolean isRun = false;
        private Timer mTimer;

        public Connection(Socket clientSocket) {

            name = clientSocket.getInetAddress().getHostAddress();
            socket = clientSocket;

            try {
                // A read that waits 3 s with no data throws SocketTimeoutException, which ends
                // readMessage and closes the connection. So a client must send something at least
                // that often, as the client's one-second heartbeat does.
                socket.setSoTimeout(3000);
            } catch (SocketException e) {
                e.printStackTrace();
            }

            try {
                // Urgent TCP data is delivered in the normal stream instead of being discarded.
                socket.setOOBInline(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }


            try {

                mOut = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Heartbeat: together with the newline that sendMessage adds, each tick writes
                    // a carriage return and two line feeds.
                    sendMessage("\r\n".getBytes());
                }
            }, 1000, 1000);


        }

        @Override
        public void run() {
            isRun = true;
            try {
                readMessage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            close();
            // Runs whether reading ended normally or by an exception, including the read timeout.
            removeConnection(name, this);
        }

        private void readMessage() throws IOException {
            String serverMessage;
            while (isRun) {
                byte byteMark = (byte) in.read();
                serverMessage = (char) byteMark + in.readLine();

                if (byteMark == -1)
                    return;
                if (serverMessage != null && mListener != null) {
                    mListener.messageReceived(serverMessage);
                }
            }
        }


        public String getSocketName() {
            return name;
        }

        public void sendMessage(byte[] bytes) {
            if (!(mOut == null)) {
                if (mOut.checkError()) {
                    return;
                } else {
                    mOut.print(new String(bytes));
                    mOut.print("\n");
                    mOut.flush();
                }
            }
        }

        private void close() {
            isRun = false;
            mTimer.cancel();

            try {
                mOut.close();
                in.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }
}
