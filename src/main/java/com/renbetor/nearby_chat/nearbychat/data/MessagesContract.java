/*
 * Names the tables and columns shared by the schema in MessagesDbHelper and the queries in
 * DbManager. Each entry's _ID hides BaseColumns._ID, so the key columns are userId and messageId.
 * Every column name is unique across both tables.
 */
package com.renbetor.nearby_chat.nearbychat.data;

import android.provider.BaseColumns;

public class MessagesContract {

    public MessagesContract() {
    }

    public static abstract class UserEntry implements BaseColumns {
        public static final String TABLE_NAME = "User";
        public static final String _ID = "userId";
        public static final String COLUMN_NAME_USER_NAME = "userName";
        public static final String COLUMN_NAME_USER_COLOR = "userColor";
    }

    public static abstract class MessageEntry implements BaseColumns {
        public static final String TABLE_NAME = "Message";
        public static final String _ID = "messageId";
        public static final String COLUMN_NAME_CHAT_ID = "messageChatId";
        public static final String COLUMN_NAME_USER_ID = "messageUserId";
        public static final String COLUMN_NAME_MESSAGE_TEXT = "messageText";
        public static final String COLUMN_NAME_TIME = "messageTime";
    }
}
