/*
 * Runs the client side of a TCP chat. It connects to a host's address and port, announces the
 * local user once connected, and turns incoming socket lines into stored messages and user-list
 * changes. joinChat starts a TcpClient on a background thread, and its SocketListener reports
 * connection, data and disconnection back here. The connected flag separates a closed chat from a
 * first connection that failed.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.SocketMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.ChatCore;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.TcpClient;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpClientManager extends ChatCore {
    private static final String TAG = "TcpClientManager";

    private TcpClient mTcpClient;
    private ChatCallback mChatCallback;
    private String chatName;
    private User me;
    private boolean connected;

    public TcpClientManager(SharedHelper shc, RestoreManager rm, Context context, User me) {
        super(shc, rm, context);
        this.me = me;
    }

    @Override
    public void joinChat(ChatModelInterface chatModel, ChatCallback chatCallback) {
        this.mChatCallback = chatCallback;
        // The model must be a ChatTcp, because its address and port are needed; any other
        // implementation throws ClassCastException.
        ChatTcp chat = (ChatTcp) chatModel;
        chatName = chat.getName();
        mTcpClient = new TcpClient(chat.getIp(), chat.getPort(), new SocketListener());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(mTcpClient);
        // shutdown lets the single worker thread end once the client's run finishes, without
        // blocking the caller.
        executor.shutdown();
    }

    @Override
    public boolean sendMessage(String message) {
        return mTcpClient.sendMessage(message);
    }

    @Override
    public void leaveChat() {
        try {
            mTcpClient.closeSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private class SocketListener implements TcpClient.SocketListener {

        @Override
        public void messageReceived(String message) {
            Log.d(TAG, message);
            // Bare "ping" lines carry no chat data and are skipped, and lines that do not parse
            // are dropped as well.
            if (message.equals("ping"))
                return;

            SocketMessage socketMessage = SocketMessage.fromString(message);
            if (socketMessage == null)
                return;

            if (socketMessage.isMessage()) {
                mRestoreManager.getMessageRM().add(socketMessage.getChatMessage());
            } else if (socketMessage.isUser()) {
                User user = socketMessage.getUser();

                // A join notice is added only for a user not yet stored. The host resends its
                // whole user list on each new connection, so repeated announcements of the same
                // user reach add again without duplicating the notice.
                if (user.isJoin()) {
                    if (!mRestoreManager.getUsersRM().isExist(user.getId()))
                        mRestoreManager.getMessageRM().add(new ChatMessage(user.getName(), "", " joined", user.getId(), ChatMessage.TYPE_USER, user.getColor()));
                    mRestoreManager.getUsersRM().add(user);
                } else {
                    mRestoreManager.getUsersRM().remove(user.getId());
                    mRestoreManager.getMessageRM().add(new ChatMessage(user.getName(), "", " has left", user.getId(), ChatMessage.TYPE_USER, user.getColor()));
                }
                Log.d("onMessageReceived", "user");
            }
        }

        @Override
        public void onConnected() {
            connected = true;
            me.setJoin(true);
            // Announces the local user with join set; the host stores this and relays it to the
            // other clients.
            sendMessage(new SocketMessage(me).toString());
            mChatCallback.onSuccess(chatName == null ? "" : chatName);
        }

        @Override
        public void onDisconnected() {
            // Without a prior onConnected, a disconnect means the connection never succeeded, so
            // the caller gets onError instead of a closed-chat notice.
            if (!connected) {
                mChatCallback.onError();
                return;
            }
            mRestoreManager.getMessageRM().add(new ChatMessage("", "", "Chat is closed", "", ChatMessage.TYPE_USER, Color.BLACK));
        }
    }
}
