/*
 * Exercises this device as the host of a TCP chat on 127.0.0.2. Each test creates a chat through
 * the launcher dialog and catches its UDP announcement to learn the port. It then connects a
 * TcpClient playing "Bob", which introduces itself by sending a User message once connected. The
 * tests check name validation, the announcement fields, message limits, messages in both
 * directions, the join and leave notices and the member count. They also check that a second
 * connection from the same user replaces the first. tearDown disconnects the chat manager so that
 * no hosted chat carries into the next test.
 */
package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.createChat;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.createChatAndHearIt;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.openedChat;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.SocketMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.TcpClient;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This device hosts a TCP chat on 127.0.0.2; the other device is a TcpClient from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpHostTest {

    /**
     * Rebuilt before each test, after the Wi-Fi address and user name are set, so the launcher
     * starts with both.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setWifi("127.0.0.2", "255.0.0.0");
        // The host's saved name, so its own messages and user entry come from this identity.
        app().getSharedHelper().saveUserNameToPreferences("Host");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        app().getChatManager().disconnect();
    }

    @Test
    public void hostingNamesChatAnnouncesItAndOpensChatScreen() throws Exception {
        // An empty name is refused with a toast and no chat is announced; createChatAndHearIt
        // below would time out if it were.
        createChat(main, "");
        assertEquals("Chat name must not be empty", ShadowToast.getTextOfLatestToast());

        // The announcement is the only way the test learns the port the server picked.
        ChatTcp announced = createChatAndHearIt(main, "Room");
        assertEquals("Room", announced.getName());
        assertEquals("127.0.0.2", announced.getIp());
        assertEquals("com.renbetor.nearby_chat", announced.getAppUuid());
        // Any bound port passes; the exact number is not fixed.
        assertTrue(announced.getPort() > 0);

        assertEquals("Room", ((Toolbar) openedChat(main).get().findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void hostChatsWithJoinedClientRefusesBadMessagesAndSeesItLeave() throws Exception {
        ChatTcp announced = createChatAndHearIt(main, "Room");
        ChatActivity chat = openedChat(main).get();

        // Bob's listener adds from the client's thread while waitFor reads from the test thread,
        // hence a thread-safe list.
        List<String> heard = new CopyOnWriteArrayList<>();
        TcpClient peer = bob(announced, heard, new AtomicBoolean());
        waitFor("Bob's join notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob| joined"));
        // Two members: the host itself plus Bob after his User message.
        assertEquals(2, app().getRestoreManager().getUsersRM().getList().size());

        EditText etMessage = chat.findViewById(R.id.etMessage);
        // Whitespace only counts as empty, and the toast appears at once without any network step.
        etMessage.setText("   ");
        chat.findViewById(R.id.ivSend).performClick();
        assertEquals("Empty message", ShadowToast.getTextOfLatestToast());
        // Builds a string of 501 'x' characters, one over the 500-symbol limit the toast names.
        etMessage.setText(new String(new char[501]).replace('\0', 'x'));
        chat.findViewById(R.id.ivSend).performClick();
        assertEquals("Message must contain no more than 500 symbols", ShadowToast.getTextOfLatestToast());

        etMessage.setText("hello Bob");
        chat.findViewById(R.id.ivSend).performClick();
        waitFor("the sent message at Bob", () -> heard.stream().anyMatch(m -> m.contains("hello Bob")));
        // The field is cleared only after a valid send, so this also shows that the two refused
        // messages left no side effect on sending.
        waitFor("the field cleared", () -> etMessage.getText().length() == 0);

        ChatMessage reply = new ChatMessage("Bob", "", "hi Host", "127.0.0.1", ChatMessage.TYPE_MESSAGE, 0xFF00897B);
        peer.sendMessage(new SocketMessage(reply).toString());
        waitFor("Bob's message", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob|hi Host"));
        // The host's own message is labelled "You" rather than "Host".
        assertTrue(screen(chat.findViewById(R.id.rvHistoryChat)).contains("You|hello Bob"));

        // Closing the socket from Bob's side makes the host post a leave notice and drop him from
        // the user list, back to one.
        peer.closeSocket();
        waitFor("Bob's leave notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob| has left"));
        assertEquals(1, app().getRestoreManager().getUsersRM().getList().size());
    }

    @Test
    public void clientReconnectingFromSameAddressReplacesItsOldConnection() throws Exception {
        ChatTcp announced = createChatAndHearIt(main, "Room");
        ChatActivity chat = openedChat(main).get();
        AtomicBoolean oldClosed = new AtomicBoolean();
        // The first connection's listener flips oldClosed when the host closes it.
        bob(announced, new CopyOnWriteArrayList<>(), oldClosed);
        waitFor("Bob's join notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob| joined"));

        List<String> heard = new CopyOnWriteArrayList<>();
        bob(announced, heard, new AtomicBoolean());
        waitFor("the old connection closed", oldClosed::get);

        ((EditText) chat.findViewById(R.id.etMessage)).setText("still here");
        chat.findViewById(R.id.ivSend).performClick();
        waitFor("the message at Bob's new connection", () -> heard.stream().anyMatch(m -> m.contains("still here")));
        // Replacing the connection must not look like Bob leaving.
        assertFalse(screen(chat.findViewById(R.id.rvHistoryChat)).contains("has left"));
        // Still two members, so the reconnect did not add a duplicate Bob.
        assertEquals(2, app().getRestoreManager().getUsersRM().getList().size());
    }

    /** Bob's device on 127.0.0.1 connects to the chat and introduces Bob. */
    private static TcpClient bob(ChatTcp chat, List<String> heard, AtomicBoolean closed) {
        User bob = new User("127.0.0.1", "Bob", 0xFF00897B);
        bob.setJoin(true);
        // A one-slot array lets the anonymous listener reach the client that is created in the
        // same statement.
        TcpClient[] peer = new TcpClient[1];
        peer[0] = new TcpClient(chat.getIp(), chat.getPort(), new TcpClient.SocketListener() {
            @Override
            public void onConnected() {
                // The host learns who joined only from this first message, a User with the join
                // flag set.
                peer[0].sendMessage(new SocketMessage(bob).toString());
            }

            @Override
            public void onDisconnected() {
                closed.set(true);
            }

            @Override
            public void messageReceived(String message) {
                heard.add(message);
            }
        });
        // TcpClient is a Runnable that connects and reads on the executor's thread; the method
        // returns before the connection is made.
        Executors.newSingleThreadExecutor().execute(peer[0]);
        return peer[0];
    }
}
