/*
 * Robolectric tests that drive the real activities through views, menu items and dialogs, then
 * check the app-wide state left behind. That state is the managers chosen by work mode, saved
 * preferences, the users store and logged analytics events. TestSupport helpers read screen text,
 * find views, run pending work and set Wi-Fi info. Robolectric gives each test a fresh
 * application, so checks on defaults such as the empty name and TCP mode hold in every test.
 */
package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.analytics;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.first;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.idle;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.tcp.TcpChatManager;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.SettingsActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.UsersInChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;
import com.renbetor.nearby_chat.nearbychat.util.ChatsColors;
import com.renbetor.nearby_chat.nearbychat.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start, settings, the users screen and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startShowsBothTabsSavesUserIdAndOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so the pager's tab fragments are on screen before the text
        // is read.
        idle();

        String shown = screen(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("My chats"));
        assertTrue(shown, shown.contains("Nearby chats"));
        assertTrue(shown, shown.contains("Create a new chat"));
        // TCP is the default mode, so the TCP chat manager exists and no Nearby manager has been
        // built.
        assertTrue(app().getChatManager() instanceof TcpChatManager);
        assertNull(app().getNearbyManager());

        String userId = app().getSharedHelper().getUserIdFromPreferences();
        assertNotNull(userId);
        // A second launch must keep the id saved by the first.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(userId, app().getSharedHelper().getUserIdFromPreferences());

        shadowOf(main).clickMenuItem(R.id.item_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeNameColourAndModeAndSaveThem() {
        SharedHelper prefs = app().getSharedHelper();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing saved, the TCP option starts checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.rbTcp)).isChecked());

        rename(settings, "Alice");
        settings.findViewById(R.id.rlColor).performClick();
        idle();
        // Swatches have no ids, so the one for palette index 2 is found by its ColorDrawable
        // colour.
        final int picked = ChatsColors.getColor(2);
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == picked).performClick();
        idle();
        // Choosing Nearby and saving should also make the app build its Nearby manager, checked
        // below.
        settings.findViewById(R.id.rbNearby).performClick();
        shadowOf(settings).clickMenuItem(R.id.item_save);

        assertTrue(settings.isFinishing());
        assertEquals("Alice", prefs.getUserNameFromPreferences());
        assertEquals(picked, prefs.getColorFromPreferences());
        assertEquals(WorkMode.NEARBY.ordinal(), prefs.getWorkModeFromPreferences());
        assertNotNull(app().getNearbyManager());
    }

    @Test
    public void backWithUnsavedChangesAsksAndYesSavesNoDiscards() {
        SharedHelper prefs = app().getSharedHelper();

        SettingsActivity unchanged = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no changes, back finishes at once without asking.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        SettingsActivity discarded = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        rename(discarded, "Bob");
        discarded.onBackPressed();
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screen(question.getWindow().getDecorView()).contains("Unsaved changes"));
        // The negative button, No, discards the edit, so the stored name stays at its empty
        // default.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(discarded.isFinishing());
        assertEquals("", prefs.getUserNameFromPreferences());

        SettingsActivity saved = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        rename(saved, "Carol");
        saved.onBackPressed();
        // The positive button, Yes, saves the pending name before finishing.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(saved.isFinishing());
        assertEquals("Carol", prefs.getUserNameFromPreferences());
    }

    @Test
    public void chatMenuOpensUsersWithTheirCountAndLogsAnalytics() {
        int ownColor = app().getSharedHelper().getColorFromPreferences();
        // A top byte of 0xFF means the default colour is opaque.
        assertEquals("a new user's colour shows", 0xFF, ownColor >>> 24);
        // The local user is keyed by the chat manager's id, which is how the users screen can
        // label that row "You" rather than "Me".
        app().getRestoreManager().getUsersRM().add(new User(app().getChatManager().getId(), "Me", ownColor));
        app().getRestoreManager().getUsersRM().add(new User("127.0.0.5", "Ann", ChatsColors.getColor(4)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatActivity.start(main, "Room");
        Intent chatIntent = shadowOf(main).getNextStartedActivity();
        // Built from the captured intent so the chat-name extra reaches the toolbar title.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        assertEquals("Room", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());

        shadowOf(chat).clickMenuItem(R.id.item_users);
        Intent usersIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(UsersInChatActivity.class.getName(), usersIntent.getComponent().getClassName());
        UsersInChatActivity users = Robolectric.buildActivity(UsersInChatActivity.class, usersIntent).setup().get();
        idle();

        // The count shown matches the two users added to the store.
        assertEquals("2", ((TextView) users.findViewById(R.id.tvUserCount)).getText().toString());
        String shown = screen(users.findViewById(R.id.rvUsers));
        // Rows read in store order, the local user first, with "You" in place of the stored name.
        assertEquals("You|Ann", shown);
        // Ann's row, recycled for the local user, shows "You" again.
        RecyclerView rvUsers = users.findViewById(R.id.rvUsers);
        RecyclerView.ViewHolder annRow = rvUsers.findViewHolderForAdapterPosition(1);
        rvUsers.getAdapter().bindViewHolder(annRow, 0);
        assertEquals("You", screen(annRow.itemView));
        // Analytics events are read back as text containing "content=<event>" entries.
        String events = analytics();
        assertTrue(events, events.contains("content=ChatScreenCreation"));
        assertTrue(events, events.contains("content=ChatScreenOptionsMenuClick"));
    }

    @Test
    public void wifiAddressesComeFromTheWifiManager() throws Exception {
        // Sets the address and netmask that WifiManager will report.
        TestSupport.setWifi("127.1.2.3", "255.255.0.0");
        assertEquals("127.1.2.3", NetworkUtil.getWifiIp(RuntimeEnvironment.getApplication()));
        assertEquals("127.1.255.255",
                NetworkUtil.getBroadcastAddress(RuntimeEnvironment.getApplication()).getHostAddress());
    }

    /**
     * Edits the name through the username row and its dialog; the row shows the new name while it
     * is still unsaved, until save or the back question settles it.
     */
    private static void rename(SettingsActivity settings, String name) {
        settings.findViewById(R.id.rlUsername).performClick();
        idle();
        TestSupport.typeInDialog(name);
        assertEquals(name, ((TextView) settings.findViewById(R.id.tvUserName)).getText().toString());
    }
}
