/*
 * Wire format for the Nearby chat protocol. One object holds a type code plus whichever of chat,
 * user, chat message or request string applies, and is turned into JSON with Gson and then into a
 * Nearby Message. Receivers parse it with fromContent and branch on the is-methods, since the type
 * codes are private.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby;

import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.google.android.gms.nearby.messages.Message;
import com.google.gson.Gson;

public class NearbyMessage {

    /**
     * Request strings travel in the request field. CHATS_REQUEST goes out as a request-type
     * message, while the join, leave and introducing values are attached to user-type messages
     * through setRequest.
     */
    public static final String CHATS_REQUEST = "chats";
    public static final String JOIN_REQUEST = "request";
    public static final String LEAVE_REQUEST = "leave";
    public static final String INTRODUCING = "introducing";
    /**
     * Type codes 0 to 3 are separate from the 1-based codes in SocketMessage and ChatMessage.
     */
    private static final int TYPE_CHAT = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_MESSAGE = 2;
    private static final int TYPE_REQUEST = 3;
    private int type;
    private Chat chat;
    private User user;
    private ChatMessage chatMessage;
    private String request;

    public NearbyMessage(Chat chat) {
        this.type = TYPE_CHAT;
        this.chat = chat;
    }

    public NearbyMessage(User user) {
        this.type = TYPE_USER;
        this.user = user;
    }

    public NearbyMessage(String request) {
        this.type = TYPE_REQUEST;
        this.request = request;
    }

    public NearbyMessage(ChatMessage message) {
        this.type = TYPE_MESSAGE;
        this.chatMessage = message;
    }

    /**
     * Gson sets fields directly, so type comes from the JSON and any field absent from it stays
     * null.
     */
    public static NearbyMessage fromContent(String content) {
        return new Gson().fromJson(content, NearbyMessage.class);
    }

    public boolean isRequest() {
        return type == TYPE_REQUEST;
    }

    public boolean isChat() {
        return type == TYPE_CHAT;
    }

    public boolean isUser() {
        return type == TYPE_USER;
    }

    public boolean isChatMessage() {
        return type == TYPE_MESSAGE;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * The bytes use the platform default charset, and the receiver's new String(bytes) in
     * NearbyManager must decode with the same one.
     */
    public Message toMessage() {
        return new Message(this.toString().getBytes());
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
