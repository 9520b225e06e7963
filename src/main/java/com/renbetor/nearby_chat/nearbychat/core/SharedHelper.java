/*
 * Keeps the user's id, name, colour, work mode and chat-stop time in the default
 * SharedPreferences. Every write goes through apply(), so the in-memory value changes at once and
 * the disk write happens in the background. Each getter supplies a default for a missing key: null
 * id, empty name, -1 time, TCP mode and a fixed colour.
 */
package com.renbetor.nearby_chat.nearbychat.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;

public class SharedHelper {

    private static final String USER_ID_KEY = "userId";
    /**
     * The user name is stored under the key "token".
     */
    private static final String USERNAME_KEY = "token";
    private static final String WORK_MODE_KEY = "work_mode";
    private static final String CHAT_STOPPED_TIME_KEY = "lastMessage";
    private static final String COLOR_KEY = "color";

    private final SharedPreferences sharedPreferences;

    public SharedHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Removes every key in the default preferences file, including keys written by any other code
     * that shares that file.
     */
    public void clearSharedPreferences() {
        sharedPreferences.edit().clear().apply();
    }

    public void saveUserNameToPreferences(String value){
        sharedPreferences.edit().putString(USERNAME_KEY, value).apply();
    }

    public void saveUserIdToPreferences(String value){
        sharedPreferences.edit().putString(USER_ID_KEY, value).apply();
    }

    public String getUserIdFromPreferences() {
        return sharedPreferences.getString(USER_ID_KEY, null);
    }

    public String getUserNameFromPreferences(){
        return sharedPreferences.getString(USERNAME_KEY, "");
    }

    public void saveWorkModeToPreferences(int mode) {
        sharedPreferences.edit().putInt(WORK_MODE_KEY, mode).apply();
    }

    public void saveChatStoppedTime(long time) {
        sharedPreferences.edit().putLong(CHAT_STOPPED_TIME_KEY, time).apply();
    }

    public long getChatStoppedTime() {
        // A result of -1 means no stop time has ever been saved.
        return sharedPreferences.getLong(CHAT_STOPPED_TIME_KEY, -1);
    }

    public int getWorkModeFromPreferences() {
        // Storing an ordinal ties saved values to WorkMode's declaration order, so reordering the
        // enum changes what existing saved values mean.
        return sharedPreferences.getInt(WORK_MODE_KEY, WorkMode.TCP.ordinal());
    }

    public void saveColorToPreferences(int color) {
        sharedPreferences.edit().putInt(COLOR_KEY, color).apply();
    }

    public int getColorFromPreferences() {
        return sharedPreferences.getInt(COLOR_KEY, 0xFFFF5013);
    }
}
