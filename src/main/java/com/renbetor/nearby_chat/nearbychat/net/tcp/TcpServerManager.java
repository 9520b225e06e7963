/*
 * Hosts a TCP chat. It runs a TcpServer, advertises the chat over UDP once the server socket is
 * open, and relays each client line to all clients while applying it to the local store. Both
 * outgoing and relayed lines pass through parseMessage, so the host's stored messages and users
 * match what the clients receive. ConnectionListener keeps the advertised user count and tells the
 * others when a client drops.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp;

import android.content.Context;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.SocketMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.ChatCore;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.TcpServer;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.UdpBroadcaster;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;

import java.util.concurrent.Executors;

public class TcpServerManager extends ChatCore {

    private TcpServer mTcpServer;
    private ChatTcp mChatTcp;

    private ChatCallback mChatCallback;
    private UdpBroadcaster mBroadcaster;
    private static final int BROADCAST_PORT = 8888;
    /**
     * Period passed to UdpBroadcaster together with the port that searchers listen on.
     */
    private static final int BROADCAST_PERIOD = 2500;


    public TcpServerManager(SharedHelper shc, RestoreManager rm, Context context) {
        super(shc, rm, context);
        mBroadcaster = new UdpBroadcaster(context, BROADCAST_PERIOD, BROADCAST_PORT);
    }

    @Override
    public void joinChat(ChatModelInterface chat, ChatCallback chatCallback) {
        this.mChatCallback = chatCallback;
        // A fresh ChatTcp is built from the name alone; its port is filled in only in
        // onSocketOpened.
        mChatTcp = new ChatTcp(chat.getName());
        mTcpServer = new TcpServer(new ConnectionListener());
        Executors.newSingleThreadExecutor().execute(mTcpServer);
    }


    @Override
    public boolean sendMessage(String message) {
        mTcpServer.sendMessage(message);
        // Sent lines are also parsed here so the host's own store records them; the result is
        // always true.
        parseMessage(message);
        return true;
    }

    @Override
    public void leaveChat() {
        mTcpServer.stopServer();
        mBroadcaster.stop();
    }

    private void parseMessage(String message) {
        Log.d("messageReceived", "Try parse  " + message);
        SocketMessage socketMessage = SocketMessage.fromString(message);
        if (socketMessage == null)
            return;

        if (socketMessage.isMessage()) {
            mRestoreManager.getMessageRM().add(socketMessage.getChatMessage());
        } else if (socketMessage.isUser()) {
            User user = socketMessage.getUser();
            if (user.isJoin()) {
                // Same rule as the client: a join notice is added only for a user not yet stored,
                // and add is called either way.
                if (!mRestoreManager.getUsersRM().isExist(user.getId()))
                    mRestoreManager.getMessageRM().add(new ChatMessage(user.getName(), "", " joined", user.getId(), ChatMessage.TYPE_USER, user.getColor()));
                mRestoreManager.getUsersRM().add(user);
            } else {
                mRestoreManager.getUsersRM().remove(user.getId());
                mRestoreManager.getMessageRM().add(new ChatMessage(user.getName(), "", " has left", user.getId(), ChatMessage.TYPE_USER, user.getColor()));
            }
        }
    }

    private class ConnectionListener implements TcpServer.ConnectionsListener {

        @Override
        public void onSocketOpened(int port) {
            mChatTcp.setPort(port);
            // Broadcasting starts only now, because the advertised ChatTcp needs the port the
            // server actually opened.
            mBroadcaster.setMessage(mChatTcp);
            mBroadcaster.start();
            mChatCallback.onSuccess(mChatTcp.getName());
        }

        @Override
        public void onClientConnected(String id) {
            Log.d("onClientConnected", id);

            // Resends every stored user, including the host, to all clients, so the newcomer
            // learns who is present. Clients that already hold these users add no new join notice.
            // Each line is also parsed locally, which re-adds known users without a notice.
            for (Object user : mRestoreManager.getUsersRM().getList()) {
                sendMessage(new SocketMessage((User) user).toString());
            }
            mChatTcp.setUserCount(mChatTcp.getUserCount() + 1);
        }

        @Override
        public void onDisconnected(String id) {
            Log.d("onDisconnected", id);
            // An unknown id returns early and leaves the user count unchanged. Otherwise the
            // removed user is sent out with join false, and parsing that line locally adds the
            // "has left" notice.
            User user = (User) mRestoreManager.getUsersRM().remove(id);
            if (user == null)
                return;
            user.setJoin(false);
            String userString = new SocketMessage(user).toString();
            mTcpServer.sendMessage(userString);
            parseMessage(userString);
            mChatTcp.setUserCount(mChatTcp.getUserCount() - 1);
        }

        @Override
        public void messageReceived(String message) {
            Log.d("messageReceived", message);
            // Lines shorter than five characters are dropped before parsing or relaying; "ping",
            // with four characters, is one example.
            if (message.length() < 5) return;
            parseMessage(message);
            mTcpServer.sendMessage(message);
        }

        @Override
        public void onStop() {
        }
    }

}
