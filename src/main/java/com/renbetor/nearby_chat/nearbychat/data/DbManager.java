/*
 * Stores and reads chat messages in the SQLite database opened by MessagesDbHelper. saveMessage
 * writes the sender into User and then the message into Message. getChatHistory joins the two
 * tables on the user id for one chat id and builds a ChatMessage from each row. clearChatHistory
 * deletes one chat's messages and leaves the User rows in place.
 */
package com.renbetor.nearby_chat.nearbychat.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.data.MessagesContract.MessageEntry;
import com.renbetor.nearby_chat.nearbychat.data.MessagesContract.UserEntry;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

    /**
     * The unqualified column names in the join resolve because user and message columns have
     * distinct names.
     */
    private static final String DATA_REQUEST = "SELECT * FROM " + UserEntry.TABLE_NAME + " JOIN "
            + MessageEntry.TABLE_NAME + " ON "+ UserEntry._ID + "=" + MessageEntry.COLUMN_NAME_USER_ID
            + " WHERE " + MessageEntry.TABLE_NAME + "." + MessageEntry.COLUMN_NAME_CHAT_ID + "=?";

    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;

    public DbManager(MessagesDbHelper dbHelper){
        // Opening happens here, so the schema is created or upgraded on the thread that constructs
        // this object.
        writableDatabase = dbHelper.getWritableDatabase();
        readableDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Users referenced by the deleted messages remain in User.
     */
    public void clearChatHistory(String id) {
        writableDatabase.delete(MessageEntry.TABLE_NAME,
                MessageEntry.COLUMN_NAME_CHAT_ID + "=?", new String[]{id});
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. A sender whose
     * userId is already stored keeps the old name and colour, and a message whose time equals any
     * stored message's time is dropped.
     */
    public void saveMessage(ChatMessage message) {
        writableDatabase.insert(UserEntry.TABLE_NAME, null,
                message.getUserContentValues());
        writableDatabase.insert(MessageEntry.TABLE_NAME, null,
                message.getMessageContentValues());
    }

    public List<ChatMessage> getChatHistory(String chatId) {
        List<ChatMessage> messages = new ArrayList<>();

        try {
            // String.valueOf turns a null chatId into "null", which then matches only a chat
            // literally stored with that id.
            Cursor cursor = readableDatabase.rawQuery(
                    DATA_REQUEST,
                    new String[]{String.valueOf(chatId)});

            while (cursor.moveToNext()) {
                messages.add(new ChatMessage(cursor));
            }
            cursor.close();

        } catch (SQLException e) {
            // On an SQL error, the messages read so far are returned, possibly none.
            Log.e("myDb",e.toString());
        }
        return messages;
    }

}
