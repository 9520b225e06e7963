/*
 * Runs a chat protocol over Nearby Messages. Each action wraps a chat, user, request or chat
 * message in a NearbyMessage, serializes it to JSON bytes and publishes it through the client from
 * ApiClientManager. Incoming messages arrive through one subscription, whose listener decodes the
 * bytes to text and hands them to every registered NearbyMessageListener. The chat last announced
 * or joined is kept in connectedChat and reused by leaveChat and introduce. Callers must build and
 * connect before publishing or subscribing, since every call goes through the same client.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby;

import android.content.Context;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.core.appinterface.AppBridge;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.nearby.listeners.NearbyMessageListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.Strategy;

import java.util.ArrayList;

public class NearbyManager {

    /**
     * Messages published with PUBLISH_OPTIONS stay visible for only 10 seconds, so peers that
     * subscribe later than that do not receive them.
     */
    private static final int TTL_IN_SECONDS = 10;
    private static final Strategy PUB_SUB_STRATEGY = new Strategy.Builder().setTtlSeconds(TTL_IN_SECONDS).build();
    private static final PublishOptions PUBLISH_OPTIONS = new PublishOptions.Builder()
            .setStrategy(PUB_SUB_STRATEGY).build();
    /**
     * Receivers of decoded message text. onFound iterates this list, so adding or removing a
     * listener changes who sees later messages.
     */
    private final ArrayList<NearbyMessageListener> listeners = new ArrayList<>();
    private ApiClientManager apiClientManager;
    private AppBridge appBridge;
    private Chat connectedChat;
    private MessageListener messageListener;

    public NearbyManager(AppBridge appBridge) {
        apiClientManager = new ApiClientManager();
        this.appBridge = appBridge;
    }

    public void build(Context context, ApiClientManager.NearbyConnectionListener connectionListener) {
        apiClientManager.build(context, connectionListener);
    }

    public void connect() {
        apiClientManager.connect();
    }

    /**
     * unsubscribe runs first because it needs the client while it is still connected. When the
     * client is not connected, nothing happens.
     */
    public void disconnect() {
        if (apiClientManager.isConnected()) {
            unsubscribe();
            apiClientManager.disconnect();
        }
    }

    public boolean isConnected() {
        return apiClientManager.isConnected();
    }

    /**
     * Announces the chat to nearby devices and records it as the current chat right away, without
     * waiting for the publish result.
     */
    public void sendChatMessage(Chat chat, ResultCallback<Status> statusCallback) {
        NearbyMessage message = new NearbyMessage(chat);
        Nearby.Messages.publish(apiClientManager.getClient(), message.toMessage(), PUBLISH_OPTIONS)
                .setResultCallback(statusCallback);
        connectedChat = chat;
    }

    /**
     * A join is a user message carrying JOIN_REQUEST and the target chat. connectedChat is set
     * without waiting for statusCallback.
     */
    public void joinChat(User user, Chat chat, ResultCallback<Status> statusCallback) {
        NearbyMessage message = new NearbyMessage(user);
        message.setRequest(NearbyMessage.JOIN_REQUEST);
        message.setChat(chat);
        Nearby.Messages.publish(apiClientManager.getClient(), message.toMessage(), PUBLISH_OPTIONS)
                .setResultCallback(statusCallback);
        connectedChat = chat;
    }

    /**
     * The leave message names connectedChat. The stored users and messages are then cleared at
     * once, without waiting for the publish result.
     */
    public void leaveChat(User user, ResultCallback<Status> statusCallback) {
        NearbyMessage message = new NearbyMessage(user);
        message.setRequest(NearbyMessage.LEAVE_REQUEST);
        message.setChat(connectedChat);
        Nearby.Messages.publish(apiClientManager.getClient(), message.toMessage(), PUBLISH_OPTIONS)
                .setResultCallback(statusCallback);
        clearChatData();
    }

    /**
     * With no listener, this creates one and subscribes. Otherwise it unsubscribes and recurses
     * once, which takes the first branch, so repeated calls leave a single fresh subscription.
     */
    public void subscribe() {
        if (messageListener == null) {
            messageListener = new MessageListener() {
                @Override
                public void onFound(Message message) {
                    super.onFound(message);
                    // Decoded with the platform default charset, which matches getBytes in
                    // NearbyMessage.toMessage.
                    String text = new String(message.getContent());
                    Log.i("myTag", "message received: " + text);
                    for (NearbyMessageListener listener : listeners) {
                        listener.messageReceived(text);
                    }
                }
            };
            Nearby.Messages.subscribe(apiClientManager.getClient(), messageListener);
        } else {
            unsubscribe();
            subscribe();
        }
    }

    /**
     * Clearing the reference after unsubscribing lets subscribe take its create branch next time.
     */
    private void unsubscribe() {
        if (messageListener != null) {
            Nearby.Messages.unsubscribe(apiClientManager.getClient(), messageListener);
            messageListener = null;
        }
    }

    public void addMessageListener(NearbyMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(NearbyMessageListener listener) {
        listeners.remove(listener);
    }

    public Chat getConnectedChat() {
        return connectedChat;
    }

    /**
     * Publishes a bare request with no chat or user and no result callback.
     */
    public void sendChatsRequest() {
        NearbyMessage message = new NearbyMessage(NearbyMessage.CHATS_REQUEST);
        Nearby.Messages.publish(apiClientManager.getClient(), message.toMessage(), PUBLISH_OPTIONS);
    }

    /**
     * Announces the user within connectedChat. If no chat has been set, connectedChat is null and
     * Gson leaves the chat out of the JSON.
     */
    public void introduce(User user) {
        NearbyMessage message = new NearbyMessage(user);
        message.setChat(connectedChat);
        message.setRequest(NearbyMessage.INTRODUCING);
        Nearby.Messages.publish(apiClientManager.getClient(), message.toMessage(), PUBLISH_OPTIONS);
    }

    /**
     * Publishes with the default Nearby strategy instead of PUBLISH_OPTIONS, so the 10-second TTL
     * does not apply to chat messages.
     */
    public void sendMessage(ChatMessage message, ResultCallback<Status> statusCallback) {
        NearbyMessage nearbyMessage = new NearbyMessage(message);
        Nearby.Messages.publish(apiClientManager.getClient(), nearbyMessage.toMessage())
                .setResultCallback(statusCallback);
    }

    private void clearChatData() {
        appBridge.getRestoreManager().getUsersRM().clear();
        appBridge.getRestoreManager().getMessageRM().clear();
    }
}
