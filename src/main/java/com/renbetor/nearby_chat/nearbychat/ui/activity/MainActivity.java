/*
 * Launcher screen: on first start it stores a random UUID as the user id, which later launches
 * keep. It fills the pager with NearbyPagerAdapter and asks for a name when the create button is
 * tapped. In Nearby mode, createChat announces a new Chat with a fresh UUID id and opens it once
 * the publish status reports success. In the other mode it asks the chat manager to create the
 * chat and opens it under the name the manager returns. onStart reconnects Nearby each time the
 * screen becomes visible in Nearby mode.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.ui.adapter.NearbyPagerAdapter;

import java.util.UUID;

/**
 * The launcher: the chat tabs, the settings item and the control that creates a chat.
 */
public final class MainActivity extends ToolbarActivity {

    @Override
    protected int layoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Only a missing id is replaced, so the id stays stable across launches.
        if (appBridge.getSharedHelper().getUserIdFromPreferences() == null) {
            appBridge.getSharedHelper().saveUserIdToPreferences(UUID.randomUUID().toString());
        }
        ViewPager vpChats = findViewById(R.id.vpChats);
        vpChats.setAdapter(new NearbyPagerAdapter(getSupportFragmentManager(), this));
        findViewById(R.id.btnCreateChat).setOnClickListener(v -> askChatName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isNearbyMode()) {
            connectNearby();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void askChatName() {
        final EditText etChatName = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.create_chat)
                .setView(etChatName)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> createChat(etChatName.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void createChat(final String chatName) {
        // Empty names stop here with a toast; nothing is sent or created.
        if (chatName.isEmpty()) {
            Toast.makeText(this, R.string.empty_chat_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isNearbyMode()) {
            Chat chat = new Chat();
            chat.setId(UUID.randomUUID().toString());
            chat.setName(chatName);
            appBridge.getNearbyManager().sendChatMessage(chat, status -> {
                if (status.isSuccess()) {
                    // A failed publish leaves the user on this screen; the chat opens only on
                    // success.
                    openChat(chatName);
                }
            });
        } else {
            appBridge.getChatManager().createChat(chatName, new ChatCallback() {
                @Override
                public void onSuccess(String result) {
                    // Opening the chat is posted to the UI thread because the callback's thread is
                    // not assumed to be the main one.
                    runOnUiThread(() -> openChat(result));
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    private void openChat(String chatName) {
        appBridge.getAnalyticsManager().logChatOpened();
        ChatActivity.start(this, chatName);
    }
}
