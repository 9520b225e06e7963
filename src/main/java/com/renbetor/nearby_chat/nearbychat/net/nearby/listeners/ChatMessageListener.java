/*
 * Filters incoming Nearby payloads down to chat messages for one chat and hands each one to a
 * ChatMessageCallback. The payload is decoded into a NearbyMessage. Anything that is not a chat
 * message, or whose chat id differs from the id passed to the constructor, is ignored. The
 * callback must be set before messages arrive, since it is not null-checked.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby.listeners;

import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyMessage;

public class ChatMessageListener implements NearbyMessageListener<ChatMessageListener.ChatMessageCallback> {
    private String chatId;
    private ChatMessageCallback chatMessageCallback;

    public ChatMessageListener(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void messageReceived(String json) {
        Log.i("myTag", "message received in ChatMessageListener: " + json);

        NearbyMessage nearbyMessage
                = NearbyMessage.fromContent(json);

        if (nearbyMessage.isChatMessage()) {
            ChatMessage chatMessage = nearbyMessage.getChatMessage();
            if (chatMessage.getChatId().equals(chatId)) {
                chatMessageCallback.messageReceived(nearbyMessage.getChatMessage());
            }
        }
    }

    @Override
    public void setCallback(ChatMessageCallback chatMessageCallback) {
        this.chatMessageCallback = chatMessageCallback;
    }

    public interface ChatMessageCallback {
        void messageReceived(ChatMessage chatMessage);
    }
}
