/*
 * Contract for a chat backend covering its id, searching for and creating chats, sending messages,
 * joining, leaving and disconnecting.
 */
package com.renbetor.nearby_chat.nearbychat.net;

import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;

public interface ChatManager {

    String getId();

    boolean searchChats();

    void createChat(String roomName, ChatCallback callback);

    boolean sendMessage(String message);

    void joinChat(ChatModelInterface model, ChatCallback callback);

    void leaveChat();

    void disconnect();

}
