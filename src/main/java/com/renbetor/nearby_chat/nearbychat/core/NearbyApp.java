/*
 * Application object that builds the app-wide services once and hands them out through the
 * AppBridge getters. onCreate first creates the restore manager, the preferences helper and the
 * database manager, then reads the saved work mode and builds only the transport for that mode: a
 * NearbyManager for NEARBY or a TcpChatManager for TCP, so the other getter returns null.
 * changeMode can build a new transport later. When it switches to TCP, it also disconnects any
 * NearbyManager that already exists.
 */
package com.renbetor.nearby_chat.nearbychat.core;

import android.app.Application;

import com.renbetor.nearby_chat.nearbychat.core.appinterface.AppBridge;
import com.renbetor.nearby_chat.nearbychat.data.DbManager;
import com.renbetor.nearby_chat.nearbychat.data.MessagesDbHelper;
import com.renbetor.nearby_chat.nearbychat.net.ChatManager;
import com.renbetor.nearby_chat.nearbychat.net.analytics.AnalyticsManager;
import com.renbetor.nearby_chat.nearbychat.net.analytics.FirebaseAnalyticsManager;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyManager;
import com.renbetor.nearby_chat.nearbychat.net.tcp.TcpChatManager;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;
import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class NearbyApp extends Application implements AppBridge {

    private DbManager mDbManager;
    private SharedHelper mSharedHelper;
    private NearbyManager mNearbyManager;
    private ChatManager mChatManager;
    private RestoreManager mRestoreManager;
    private AnalyticsManager mAnalyticsManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // These three are created before the switch because TcpChatManager takes mSharedHelper and
        // mRestoreManager in its constructor.
        mRestoreManager = new RestoreManager();
        mSharedHelper = new SharedHelper(this);
        mDbManager = new DbManager(new MessagesDbHelper(this));

        int mode = mSharedHelper.getWorkModeFromPreferences();

        // The stored int is used as an ordinal. With nothing saved it is TCP's ordinal, and a
        // stored value outside WorkMode's range throws ArrayIndexOutOfBoundsException here. Any
        // constant not listed below builds no transport.
        switch (WorkMode.values()[mode]) {
            case NEARBY:
                mNearbyManager = new NearbyManager(this);
                break;
            case TCP:
                mChatManager = new TcpChatManager(this, mSharedHelper, mRestoreManager);
                break;
        }

        mAnalyticsManager = new FirebaseAnalyticsManager(FirebaseAnalytics.getInstance(this));
    }

    @Override
    public SharedHelper getSharedHelper() {
        return mSharedHelper;
    }

    @Override
    public ChatManager getChatManager() {
        return mChatManager;
    }

    @Override
    public NearbyManager getNearbyManager() {
        return mNearbyManager;
    }

    @Override
    public RestoreManager getRestoreManager() {
        return mRestoreManager;
    }

    @Override
    public DbManager getDbManager() {
        return mDbManager;
    }

    @Override
    public AnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    @Override
    public void changeMode(int mode) {

        // The mode is compared by ordinal and is not written to preferences here. An existing
        // mChatManager is left in place.
        if (mode == WorkMode.NEARBY.ordinal()) {
            mNearbyManager = new NearbyManager(this);
        }

        if (mode == WorkMode.TCP.ordinal()) {
            mChatManager = new TcpChatManager(this, mSharedHelper, mRestoreManager);

            // A NearbyManager exists only if NEARBY was chosen at startup or by an earlier
            // changeMode call, hence the null check.
            if (mNearbyManager != null) {
                mNearbyManager.disconnect();
            }
        }
    }
}
