/*
 * Lists the users in the current chat with their count and refreshes whenever the users restore
 * manager notifies it. It observes that manager only between onResume and onPause, and it redraws
 * once on each resume so the list is current after returning. The local user's id, used to label
 * that user's own row as "You", comes from preferences in nearby mode and from the chat manager
 * otherwise.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.core.observer.Observer;
import com.renbetor.nearby_chat.nearbychat.ui.adapter.UserAdapter;

public final class UsersInChatActivity extends ToolbarActivity implements Observer {

    private RecyclerView rvUsersInChat;
    private TextView tvUserCount;
    private UserAdapter userAdapter;

    private boolean nearby;

    /**
     * Launches this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        final Intent intent = new Intent(activity, UsersInChatActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int layoutResId() {
        return R.layout.activity_users_in_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeAsUp();
        setTitle(R.string.userInChat);
        String me;
        nearby = isNearbyMode();
        me = nearby ? appBridge.getSharedHelper().getUserIdFromPreferences() : appBridge.getChatManager().getId();
        userAdapter = new UserAdapter(me);
        // rvUsersInChat is assigned in initViews, so that must have run by the time super.onCreate
        // returns.
        rvUsersInChat.setAdapter(userAdapter);
    }

    @Override
    protected void initViews() {
        rvUsersInChat = findViewById(R.id.rvUsers);
        tvUserCount = findViewById(R.id.tvUserCount);

        rvUsersInChat.setHasFixedSize(true);
        rvUsersInChat.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        appBridge.getRestoreManager().getUsersRM().register(this);
        // update runs once right after registering, so the views show the current list without
        // waiting for a notification.
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBridge.getRestoreManager().getUsersRM().unregister(this);
    }

    @Override
    public void update() {
        // runOnUiThread lets the observer be notified from any thread. The count and the adapter
        // both read the list when the Runnable runs, not when the notification arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvUserCount.setText(String.valueOf(appBridge.getRestoreManager().getUsersRM().getList().size()));
                userAdapter.setUsers(appBridge.getRestoreManager().getUsersRM().getList());
            }
        });
    }
}
