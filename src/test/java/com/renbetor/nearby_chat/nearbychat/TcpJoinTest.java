package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.models.SocketMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.TcpServer;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This device, on 127.0.0.1, joins a chat that a TcpServer hosts on 127.0.0.2, and sees the
 * "Chat is closed" notice when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpJoinTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setWifi("127.0.0.1", "255.0.0.0");
        // The guest's name, which must appear in its first message to the host.
        app().getSharedHelper().saveUserNameToPreferences("Guest");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tappingChatJoinsItShowsMembersAndItsClosing() throws Exception {
        // onSocketOpened runs on the server's thread, so the port is passed back through an
        // atomic.
        AtomicInteger port = new AtomicInteger();
        CopyOnWriteArrayList<String> heard = new CopyOnWriteArrayList<>();
        // A one-slot array so the listener can call the server that is built in the same
        // statement.
        TcpServer[] host = new TcpServer[1];
        User hostUser = new User("127.0.0.2", "Host", 0xFF3949AB);
        hostUser.setJoin(true);
        host[0] = new TcpServer(new TcpServer.ConnectionsListener() {
            @Override
            public void onClientConnected(String connectionSocketName) {
                // Each new client first hears the host introduce itself, which produces the "Host
                // joined" notice on this device.
                host[0].sendMessage(new SocketMessage(hostUser).toString());
            }

            @Override
            public void onDisconnected(String connectionSocketName) {
            }

            @Override
            public void messageReceived(String message) {
                heard.add(message);
                // Echoing lets the guest see its own messages come back, as a host that relays to
                // all clients would do.
                host[0].sendMessage(message);
            }

            @Override
            public void onSocketOpened(int opened) {
                port.set(opened);
            }

            @Override
            public void onStop() {
            }
        });
        Executors.newSingleThreadExecutor().execute(host[0]);
        // The port is 0 until the server has bound, so tapping earlier would give the guest no
        // port to connect to.
        waitFor("the host's server", () -> port.get() > 0);

        tapChat(port.get());
        ChatActivity chat = TestSupport.openedChat(main).get();
        assertEquals("Room", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        // The guest's first message to the host is its own User JSON, carrying the saved name.
        assertTrue(heard.get(0).contains("\"name\":\"Guest\""));

        waitFor("the host's join notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Host| joined"));
        // Two members: the guest and the host that introduced itself.
        assertEquals(2, app().getRestoreManager().getUsersRM().getList().size());

        // Stopping the server drops the guest's socket, which the chat screen reports as "Chat is
        // closed".
        host[0].stopServer();
        waitFor("the closed notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Chat is closed"));
    }

    @Test
    public void joiningChatWhoseHostHasGoneReportsError() throws Exception {
        // Opening and closing a ServerSocket on port 0 yields a free port that nothing listens on,
        // so the connection is refused.
        int closedPort;
        try (ServerSocket gone = new ServerSocket(0)) {
            closedPort = gone.getLocalPort();
        }
        tapChat(closedPort);
        waitFor("the error", () -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));
        // On a failed connection the launcher shows the toast and starts no chat screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The chat as the search finds it, shown in the list, and the user's tap on it. */
    private void tapChat(int port) {
        // Puts the chat directly into the stored list instead of broadcasting it, so the test does
        // not depend on the UDP search.
        ChatTcp found = new ChatTcp("Room");
        found.setIp("127.0.0.2");
        found.setPort(port);
        app().getRestoreManager().getChatRM().add(found);
        RecyclerView rvChats = main.findViewById(R.id.rvChats);
        waitFor("the chat in the list", () -> rvChats.getChildCount() == 1);
        View item = rvChats.getChildAt(0);
        // The item's texts joined as "R|Room", with the name as the second text.
        assertEquals("R|Room", screen(item));
        item.performClick();
    }
}
