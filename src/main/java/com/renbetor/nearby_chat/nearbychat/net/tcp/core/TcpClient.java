/*
 * Keeps one TCP connection to a server and passes each received line to a SocketListener. The
 * constructor resolves the address and starts a one-second timer that sends an empty line as a
 * heartbeat. run then connects, reports onConnected and reads until the stream ends or closeSocket
 * is called, finishing with onDisconnected. sendMessage is called from other threads, including
 * the timer, and it closes the connection when the writer reports an error.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class TcpClient implements Runnable {


    private SocketListener mSocketListener;
    private PrintWriter mOut;
    private BufferedReader mIn;
    private Socket mSocket;
    private boolean mRun = false;
    private int mServerPort;
    private InetAddress serverAddr;
    private Timer mTimer;


    public TcpClient(String serverAddress, int port, SocketListener socketListener) {
        mServerPort = port;
        mSocketListener = socketListener;
        try {
            serverAddr = InetAddress.getByName(serverAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Heartbeats sent before run has connected return false and do nothing, because
                // mSocket is still null.
                sendMessage("");
            }
        }, 1000, 1000);

    }


    @Override
    public void run() {
        mRun = true;

        try {
            openSocket();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Skips closing when closeSocket already ran and cleared mRun.
                if (mRun) {
                    closeSocket();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSocketListener.onDisconnected();
    }


    private void openSocket() throws IOException {
        mSocket = new Socket(serverAddr, mServerPort);

        mIn = new BufferedReader(new InputStreamReader((mSocket.getInputStream())));
        mOut = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(mSocket.getOutputStream())), true);

        mSocketListener.onConnected();
        readSocket();
    }

    private void readSocket() throws IOException {
        // in this while we wait to receive messages from server (code is blocked on read() and readLine())
        while (mRun) {
            // One char is read first so that end of stream shows up as -1 before readLine is
            // called. That char is then put back in front of the line.
            byte byteMark = (byte) mIn.read();

            if (byteMark == -1)
                return;
            String serverMessage = (char) byteMark + mIn.readLine();

            if (serverMessage != null && mSocketListener != null) {
                mSocketListener.messageReceived(serverMessage);
            }
        }
    }


    public void closeSocket() throws IOException {
        mRun = false;
        mTimer.cancel();
        if (mSocket != null)
            mSocket.close();
    }

    /**
     * Returns false if not yet connected or if the writer has hit an error. In the error case the
     * connection is closed, which stops the heartbeat and makes the blocked read in run fail, so
     * onDisconnected follows.
     */
    public boolean sendMessage(String message) {
        if (mSocket == null)
            return false;


        if (mOut != null && !mOut.checkError()) {
            mOut.println(message);
            mOut.flush();
            return true;
        } else {
            try {
                closeSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public interface SocketListener {
        void onConnected();

        void onDisconnected();

        void messageReceived(String message);
    }
}
