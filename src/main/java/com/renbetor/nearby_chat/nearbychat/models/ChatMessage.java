/*
 * Chat message model that also carries its sender's id, name and color, so one object can fill
 * both a user row and a message row in SQLite and be rebuilt from one cursor row that holds both.
 * It is built from a User, from raw fields with a caller-given type, or from a Cursor. getId and
 * getTimeStamp satisfy GenericModel.
 */
package com.renbetor.nearby_chat.nearbychat.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class ChatMessage implements GenericModel {

    /**
     * Message kind codes held in messageType. Only the User-based constructor picks one itself,
     * and it always picks TYPE_MESSAGE.
     */
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_PHOTO = 3;

    private String userId;
    private int color;
    private String userName;
    private String chatId;
    private String text;
    private long time;
    private int messageType;

    public ChatMessage(User user, String chatId, String text, long time) {
        this.userId = user.getId();
        this.color = user.getColor();
        this.userName = user.getName();
        this.chatId = chatId;
        this.text = text;
        this.time = time;
        this.messageType = TYPE_MESSAGE;
    }

    public ChatMessage(String userName, String chatId, String text,
                       String uniqUserKey, int messageType, int userColor) {
        this.userName = userName;
        this.chatId = chatId;
        this.text = text;
        this.userId = uniqUserKey;
        // Time is stamped here at construction rather than passed in, so it records when this
        // object was made on this device.
        this.time = System.currentTimeMillis();
        this.messageType = messageType;
        this.color = userColor;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getId() {
        // Builds the id by string concatenation, because the long is followed by a String: time
        // 1000, userId "u1" and text "hi" give "1000u1hi". Messages that match in all three fields
        // share an id, and a null part shows up as "null".
        return time + userId + text;
    }

    @Override
    public long getTimeStamp() {
        return time;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Reads user and message columns from one row, so the cursor must expose userId, userColor and
     * userName alongside the message columns. messageType is not read here.
     */
    public ChatMessage(Cursor cursor) {
        this.userId = cursor.getString(cursor.getColumnIndex("userId"));
        this.color = cursor.getInt(cursor.getColumnIndex("userColor"));
        this.userName = cursor.getString(cursor.getColumnIndex("userName"));
        this.chatId = cursor.getString(cursor.getColumnIndex("messageChatId"));
        this.text = cursor.getString(cursor.getColumnIndex("messageText"));
        this.time = cursor.getLong(cursor.getColumnIndex("messageTime"));
        Log.i("myDb", "read message: " + userName + ":" + text);
    }

    /**
     * Fills only the user columns. It pairs with getMessageContentValues, which links the message
     * to this user through messageUserId.
     */
    public ContentValues getUserContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("userName", userName);
        cv.put("userColor", color);
        return cv;
    }

    /**
     * Fills only the message columns. The sender appears here only as an id, and its name and
     * color live in the user row.
     */
    public ContentValues getMessageContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("messageChatId", chatId);
        cv.put("messageUserId", userId);
        cv.put("messageText", text);
        cv.put("messageTime", time);
        return cv;
    }

}
