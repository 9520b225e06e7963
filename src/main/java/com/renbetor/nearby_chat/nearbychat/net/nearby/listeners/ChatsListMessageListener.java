/*
 * Reports chats announced over Nearby: a payload that decodes to a chat is passed to chatCreated,
 * and every other payload is ignored. The callback has to be set before the first message arrives.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby.listeners;

import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyMessage;

public class ChatsListMessageListener implements NearbyMessageListener<ChatsListMessageListener.ChatEventCallback> {
    private ChatEventCallback chatEventCallback;

    @Override
    public void messageReceived(String json) {
        NearbyMessage nearbyMessage = NearbyMessage.fromContent(json);

        if (nearbyMessage.isChat()) {
            chatEventCallback.chatCreated(nearbyMessage.getChat());
        }
    }

    @Override
    public void setCallback(ChatEventCallback chatEventCallback) {
        this.chatEventCallback = chatEventCallback;
    }

    public interface ChatEventCallback {
        void chatCreated(Chat chat);
    }
}
