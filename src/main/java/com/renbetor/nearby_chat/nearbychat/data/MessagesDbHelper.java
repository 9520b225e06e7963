/*
 * Creates and versions the SQLite database behind DbManager. The database is opened lazily on the
 * first getWritableDatabase or getReadableDatabase call, and onCreate runs only when no database
 * file exists yet. onCreate builds User, keyed by the text userId, and Message, keyed by an
 * autoincrement id with a reference to User. A higher DB_VERSION sends existing installs through
 * onUpgrade, and there all stored messages and users are lost.
 */
package com.renbetor.nearby_chat.nearbychat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renbetor.nearby_chat.nearbychat.data.MessagesContract.MessageEntry;
import com.renbetor.nearby_chat.nearbychat.data.MessagesContract.UserEntry;

public class MessagesDbHelper extends SQLiteOpenHelper {

    private static final String CREATE_USER_TABLE = "CREATE TABLE "
            + UserEntry.TABLE_NAME + "("
            + UserEntry._ID + " TEXT PRIMARY KEY NOT NULL,"
            + UserEntry.COLUMN_NAME_USER_NAME + " TEXT,"
            + UserEntry.COLUMN_NAME_USER_COLOR + " INTEGER)";

    /**
     * messageTime is UNIQUE across all chats, so two messages with the same timestamp cannot both
     * be stored. SQLite checks the foreign key only when foreign key support is turned on for the
     * connection, and nothing shown here turns it on.
     */
    private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE "
            + MessageEntry.TABLE_NAME + "("
            + MessageEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + MessageEntry.COLUMN_NAME_CHAT_ID + " TEXT, "
            + MessageEntry.COLUMN_NAME_USER_ID + " TEXT,"
            + MessageEntry.COLUMN_NAME_MESSAGE_TEXT + " TEXT,"
            + MessageEntry.COLUMN_NAME_TIME + " INTEGER UNIQUE, "
            + " FOREIGN KEY(" + MessageEntry.COLUMN_NAME_USER_ID +
            ") REFERENCES " + UserEntry.TABLE_NAME + "(" + UserEntry._ID + "))";

    private static final String DROP_MESSAGE_TABLE = "DROP TABLE IF EXISTS "
            + MessageEntry.TABLE_NAME;
    private static final String DROP_USER_TABLE = "DROP TABLE IF EXISTS "
            + UserEntry.TABLE_NAME;

    private static final String DB_NAME = "messagesDb";
    /**
     * Raising this number makes every existing install drop and rebuild both tables on next open.
     */
    private static final int DB_VERSION = 1;

    public MessagesDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.i("myDb", "messages helper constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // User is created before Message, the table that refers to it.
        sqLiteDatabase.execSQL(CREATE_USER_TABLE);
        sqLiteDatabase.execSQL(CREATE_MESSAGE_TABLE);
        Log.i("myDb", "sqlite db created");
    }

    /**
     * There is no migration path: the upgrade drops both tables and then builds the schema again
     * from scratch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i1, int i2) {
        // Message, the table holding the reference, is dropped before the User table it points to.
        sqLiteDatabase.execSQL(DROP_MESSAGE_TABLE);
        sqLiteDatabase.execSQL(DROP_USER_TABLE);
        onCreate(sqLiteDatabase);
    }


}
