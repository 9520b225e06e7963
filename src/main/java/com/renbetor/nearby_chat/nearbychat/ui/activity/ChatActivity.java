/*
 * Chat screen: it shows ChatFragment under a toolbar titled with the chat name from the start
 * intent, and handles the options menu and leaving. In Nearby mode, initViews adds the local user
 * to the users store and creates a ChatEventListener for the connected chat's id. That listener is
 * attached only between onStart and onStop. Its callbacks add or remove users, reintroduce the
 * local user to each newcomer and re-announce the chat when asked. Because initViews runs inside
 * super.onCreate, nearby is already set before onCreate's own body and before onStart.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyManager;
import com.renbetor.nearby_chat.nearbychat.net.nearby.listeners.ChatEventListener;
import com.renbetor.nearby_chat.nearbychat.ui.fragment.ChatFragment;

/**
 * Hosts ChatFragment for one chat; finishing it leaves the chat. In Nearby mode it keeps the users
 * of the chat through ChatEventListener.
 */
public final class ChatActivity extends ToolbarActivity implements ChatEventListener.EventCallback {

    /**
     * Intent extra key shared by start and onCreate for the toolbar title.
     */
    private static final String EXTRA_CHAT_NAME = "chatName";

    private boolean nearby;
    private User me;
    private ChatEventListener chatEventListener;

    public static void start(Activity activity, String chatName) {
        final Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_CHAT_NAME, chatName);
        activity.startActivity(intent);
    }

    @Override
    protected int layoutResId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initViews() {
        // Read once per instance; a mode change made elsewhere does not affect an open chat.
        nearby = isNearbyMode();
        if (nearby) {
            me = new User(appBridge.getSharedHelper().getUserIdFromPreferences(),
                    appBridge.getSharedHelper().getUserNameFromPreferences(),
                    appBridge.getSharedHelper().getColorFromPreferences());
            appBridge.getRestoreManager().getUsersRM().add(me);
            // Takes the connected chat's id, so the Nearby manager must already hold a connected
            // chat when this screen opens in Nearby mode.
            chatEventListener = new ChatEventListener(appBridge.getNearbyManager().getConnectedChat().getId());
            chatEventListener.setCallback(this);
            connectNearby();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeAsUp();
        setTitle(getIntent().getStringExtra(EXTRA_CHAT_NAME));
        // Only on first creation; after recreation the fragment manager restores the existing
        // ChatFragment, and replacing it again would reset it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flChat, ChatFragment.getInstance()).commit();
        }
        appBridge.getAnalyticsManager().logChatScreenCreation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nearby) {
            appBridge.getNearbyManager().addMessageListener(chatEventListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nearby) {
            appBridge.getNearbyManager().removeMessageListener(chatEventListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by recreation, not by finishing, keeps the user in the chat.
        if (!isFinishing()) {
            return;
        }
        if (nearby) {
            // No completion callback is needed because the screen is already going away.
            appBridge.getNearbyManager().leaveChat(me, null);
        } else {
            appBridge.getChatManager().leaveChat();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        appBridge.getAnalyticsManager().logChatScreenOptionsMenuClick();
        switch (item.getItemId()) {
            case R.id.item_users:
                UsersInChatActivity.start(this);
                return true;
            case R.id.item_clear_history:
                if (nearby) {
                    // Stored history is cleared only in Nearby mode; the in-memory message list
                    // below is cleared in both modes.
                    appBridge.getDbManager().clearChatHistory(appBridge.getNearbyManager().getConnectedChat().getId());
                }
                appBridge.getRestoreManager().getMessageRM().clear();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void userJoined(User user) {
        appBridge.getRestoreManager().getUsersRM().add(user);
        // Each newcomer triggers a fresh introduction of the local user so the newcomer learns who
        // is already in the chat.
        appBridge.getNearbyManager().introduce(me);
        appBridge.getAnalyticsManager().logUserJoined();
    }

    @Override
    public void userLeaved(User user) {
        // Removal is by id, so a leave message only needs the user's id to match.
        appBridge.getRestoreManager().getUsersRM().remove(user.getId());
        appBridge.getAnalyticsManager().logUserLeaved();
    }

    @Override
    public void chatsRequest() {
        NearbyManager nearbyManager = appBridge.getNearbyManager();
        Chat chat = nearbyManager.getConnectedChat();
        // Re-announces the chat already connected, so the same id goes out again rather than a new
        // one.
        nearbyManager.sendChatMessage(chat, null);
        appBridge.getAnalyticsManager().logChatRequest();
    }

    @Override
    public void userIntroducing(User user) {
        appBridge.getRestoreManager().getUsersRM().add(user);
        appBridge.getAnalyticsManager().logUserIntroducing();
    }
}
