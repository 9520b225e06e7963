/*
 * Parses each incoming Nearby payload and routes membership events for one chat to an
 * EventCallback. messageReceived decodes the JSON into a NearbyMessage. User messages are kept
 * only when their chat id matches the id given at construction, and are then dispatched by request
 * type. A "chats" request is forwarded whatever chat it names. setCallback must be called before
 * the first message arrives, because the callback is used without a null check.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby.listeners;

import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyMessage;

public class ChatEventListener implements NearbyMessageListener<ChatEventListener.EventCallback> {
    private String chatId;
    private EventCallback eventCallback;

    public ChatEventListener(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void messageReceived(String json) {
        Log.i("myTag", "received message in ChatEventListener: " + json);

        NearbyMessage nearbyMessage = NearbyMessage.fromContent(json);

        if (nearbyMessage.isUser()) {
            if (chatId.equals(nearbyMessage.getChat().getId())) {
                handleUserMessage(nearbyMessage);
            }
        } else if (nearbyMessage.isRequest()) {
            if (nearbyMessage.getRequest().equals("chats")) {
                eventCallback.chatsRequest();
            }
        }
    }

    @Override
    public void setCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    private void handleUserMessage(NearbyMessage nearbyMessage) {
        // Only "leave", "introducing" and "request" are acted on, and a "request" is reported as a
        // join. Any other request string falls through the switch with no callback.
        switch (nearbyMessage.getRequest()) {
            case "leave":
                eventCallback.userLeaved(nearbyMessage.getUser());
                break;
            case "introducing":
                eventCallback.userIntroducing(nearbyMessage.getUser());
                break;
            case "request":
                eventCallback.userJoined(nearbyMessage.getUser());
        }
    }

    public interface EventCallback {
        void userJoined(User user);
        void userLeaved(User user);
        void chatsRequest();
        void userIntroducing(User user);
    }
}
