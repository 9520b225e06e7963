/*
 * Envelope that wraps either a ChatMessage or a User, tagged by type, and is converted to and from
 * JSON with Gson so it can be sent as text. Gson fills fields directly, so a parsed instance takes
 * its type from the JSON. A missing type leaves 0, which neither isMessage nor isUser accepts.
 */
package com.renbetor.nearby_chat.nearbychat.models;

import com.google.gson.Gson;

public class SocketMessage {

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_USER = 2;

    private int type;

    private ChatMessage chatMessage;
    private User user;

    public SocketMessage(ChatMessage message) {
        this.chatMessage = message;
        type = TYPE_MESSAGE;
    }

    public SocketMessage(User user) {
        this.user = user;
        type = TYPE_USER;
    }

    public static SocketMessage fromString(String string) {
        return new Gson().fromJson(string, SocketMessage.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public boolean isMessage() {
        return type == TYPE_MESSAGE;
    }

    public boolean isUser() {
        return type == TYPE_USER;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public User getUser() {
        return user;
    }
}
