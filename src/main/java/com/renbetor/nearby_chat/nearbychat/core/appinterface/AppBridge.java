/*
 * Gives other code access to the app-wide services without depending on the Application class. The
 * chat and nearby getters may return null depending on the work mode, and changeMode takes a
 * WorkMode ordinal.
 */
package com.renbetor.nearby_chat.nearbychat.core.appinterface;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.data.DbManager;
import com.renbetor.nearby_chat.nearbychat.net.ChatManager;
import com.renbetor.nearby_chat.nearbychat.net.analytics.AnalyticsManager;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyManager;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;

public interface AppBridge {
    SharedHelper getSharedHelper();
    ChatManager getChatManager();
    NearbyManager getNearbyManager();
    RestoreManager getRestoreManager();
    DbManager getDbManager();
    AnalyticsManager getAnalyticsManager();

    void changeMode(int mode);
}
