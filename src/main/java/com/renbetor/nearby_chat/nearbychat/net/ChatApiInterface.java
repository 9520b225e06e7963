/*
 * Operations a chat transport offers: send text, join a chat with a callback, and leave.
 */
package com.renbetor.nearby_chat.nearbychat.net;

import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;

public interface ChatApiInterface {

    boolean sendMessage(String message);

    void joinChat(ChatModelInterface model, ChatCallback callback);

    void leaveChat();

}
