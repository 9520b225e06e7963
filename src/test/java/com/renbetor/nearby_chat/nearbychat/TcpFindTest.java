package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.idle;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pull to refresh on "My chats" finds the chats that other devices broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpFindTest {

    @Test
    public void pullToRefreshListsBroadcastChats() throws Exception {
        TestSupport.setWifi("127.0.0.1", "255.0.0.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View rlEmptyChat = main.findViewById(R.id.rlEmptyChat);
        RecyclerView rvChats = main.findViewById(R.id.rvChats);
        // Before any search has run, the empty-state view is the one shown.
        assertEquals(View.VISIBLE, rlEmptyChat.getVisibility());

        SwipeRefreshLayout srlRefresh = main.findViewById(R.id.srlRefresh);
                TestSupport.pullDown(srlRefresh);
        // The refresh listener logs a ChatListRefreshed analytics event, so seeing it in the log
        // means the pull reached the app.
        waitFor("the refresh", () -> TestSupport.analytics().contains("content=ChatListRefreshed"));

        ChatTcp other = new ChatTcp("Garden");
        other.setIp("127.0.0.2");
        other.setPort(40000);
        ChatTcp own = new ChatTcp("Mine");
        own.setIp("127.0.0.1");
        // Three announcements: another device's chat, a chat claiming this device's own IP, and a
        // JSON message with a different appUuid.
        String[] broadcasts = {new Gson().toJson(other), new Gson().toJson(own),
                "{\"appUuid\":\"another.app\",\"ip\":\"127.0.0.3\",\"name\":\"Foreign\"}"};
        // All three are sent again on every poll, because a UDP datagram sent before the app's
        // listener is bound is lost and nothing resends it.
        waitFor("the broadcast chat in the list", () -> {
            for (String broadcast : broadcasts) {
                try {
                    TestSupport.broadcast(broadcast);
                } catch (Exception e) {
                    // BooleanSupplier cannot throw checked exceptions, so a send failure is
                    // wrapped and fails the test.
                    throw new AssertionError(e);
                }
            }
            return rvChats.getVisibility() == View.VISIBLE && rvChats.getChildCount() > 0;
        });
        assertEquals(View.GONE, rlEmptyChat.getVisibility());
        // screen joins the item's visible texts with "|", so "G|Garden" means the list holds only
        // Garden; "Mine" and "Foreign" never appear.
        assertEquals("G|Garden", screen(rvChats));
        // The stored chat list has one entry, so the other two announcements were dropped before
        // storage, not only hidden.
        assertEquals(1, app().getRestoreManager().getChatRM().getList().size());
    }
}
