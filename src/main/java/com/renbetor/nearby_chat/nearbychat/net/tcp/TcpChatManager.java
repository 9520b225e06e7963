/*
 * Drives the TCP transport for chat: it discovers advertised chats, then either hosts a new chat
 * or joins one by handing off to a server or client manager. A PortSearcher on port 8888 looks for
 * ChatTcp announcements and mirrors each result list into the chat store. createChat and joinChat
 * both wipe the stored users, messages and chats, record the local user as joined, stop discovery
 * and install the matching ChatApiInterface. sendMessage and leaveChat then go through that
 * interface, so one of those two methods must run first.
 */
package com.renbetor.nearby_chat.nearbychat.net.tcp;

import android.content.Context;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.SocketMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.ChatApiInterface;
import com.renbetor.nearby_chat.nearbychat.net.ChatManager;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.PortSearcher;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;
import com.renbetor.nearby_chat.nearbychat.util.NetworkUtil;

import java.util.List;

public class TcpChatManager implements ChatManager{

    private ChatApiInterface mChatApiInterface;
    private PortSearcher mPortSearcher;
    private Context mContext;
    /**
     * TcpServerManager advertises on the same port, so hosts and searchers meet.
     */
    private static final int BROADCAST_PORT = 8888;
    private SharedHelper mSharedHelper;
    private RestoreManager mRestoreManager;


    public TcpChatManager(Context context, SharedHelper shc, RestoreManager rm) {
        mContext = context;
        this.mSharedHelper = shc;
        this.mRestoreManager = rm;
        mPortSearcher = new PortSearcher<>(mContext, BROADCAST_PORT, ChatTcp.class, "com.renbetor.nearby_chat");
        mPortSearcher.setResultListener(new ChatListener());
    }

    @Override
    public void createChat(String chatName, ChatCallback chatCallback) {
        clearDb();
        mPortSearcher.stopSearch();
        // The local user is identified by the device's Wi-Fi address, the same value getId
        // returns. It is stored before the server starts, so it is among the users the host sends
        // to each connecting client.
        User me = new User(NetworkUtil.getWifiIp(mContext), mSharedHelper.getUserNameFromPreferences(), mSharedHelper.getColorFromPreferences());
        me.setJoin(true);
        mRestoreManager.getUsersRM().add(me);
        mChatApiInterface = new TcpServerManager(mSharedHelper, mRestoreManager, mContext);
        ChatTcp chatToPass = new ChatTcp(chatName);
        mChatApiInterface.joinChat(chatToPass, chatCallback);
    }

    @Override
    public void disconnect() {
        // This field stays null until createChat or joinChat has run, so disconnect also works
        // before any chat was started.
        if (mChatApiInterface != null) {
            mChatApiInterface.leaveChat();

        }
        mPortSearcher.stopSearch();
    }

    @Override
    public boolean searchChats() {
        PortSearcher.startSearch(mPortSearcher);
        // Results arrive through ChatListener, not through this return value, which is always
        // false.
        return false;
    }

    @Override
    public void joinChat(ChatModelInterface chat, ChatCallback chatCallback) {
        clearDb();
        User me = new User(NetworkUtil.getWifiIp(mContext), mSharedHelper.getUserNameFromPreferences(), mSharedHelper.getColorFromPreferences());
        me.setJoin(true);
        mRestoreManager.getUsersRM().add(me);
        mChatApiInterface = new TcpClientManager(mSharedHelper, mRestoreManager, mContext, me);
        mChatApiInterface.joinChat(chat, chatCallback);
        mPortSearcher.stopSearch();
    }

    @Override
    public void leaveChat() {
        // Unlike disconnect, this assumes a chat was created or joined; afterwards discovery
        // restarts so the chat list refills.
        mChatApiInterface.leaveChat();
        searchChats();
    }

    private void clearDb() {
        mRestoreManager.getUsersRM().clear();
        mRestoreManager.getMessageRM().clear();
        mRestoreManager.getChatRM().clear();
    }


    @Override
    public boolean sendMessage(String message) {
        ChatMessage chatMessage = new ChatMessage(mSharedHelper.getUserNameFromPreferences(), "", message, NetworkUtil.getWifiIp(mContext), ChatMessage.TYPE_MESSAGE, mSharedHelper.getColorFromPreferences());
        return mChatApiInterface.sendMessage(new SocketMessage(chatMessage).toString());
    }

    @Override
    public String getId() {
        return NetworkUtil.getWifiIp(mContext);
    }

    private class ChatListener implements PortSearcher.ResultListener<ChatTcp>{

        @Override
        public void onChanged(List<ChatTcp> list) {
            // The store is cleared and then refilled, so it always matches the latest list from
            // the searcher.
            mRestoreManager.getChatRM().clear();
            for (ChatTcp chat : list) {
                mRestoreManager.getChatRM().add(chat);
            }
        }
    }
}
