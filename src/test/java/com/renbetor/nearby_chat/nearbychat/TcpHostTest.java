package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.createChat;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.createChatAndHearIt;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/**
 * This device hosts a TCP chat on 127.0.0.2; the other device is a TcpClient from 127.0.0.1
 * (jobs 4 and 7).
 */
@RunWith(RobolectricTestRunner.class)
public class TcpHostTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setWifi("127.0.0.2", "255.0.0.0");
        app().getSharedHelper().saveUserNameToPreferences("Host");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        app().getChatManager().disconnect();
    }

    @Test
    public void hostingNamesChatAnnouncesItAndOpensChatScreen() throws Exception {
        createChat(main, "");
        assertEquals("Chat name must not be empty", ShadowToast.getTextOfLatestToast());

        ChatTcp announced = createChatAndHearIt(main, "Room");
        assertEquals("Room", announced.getName());
        assertEquals("127.0.0.2", announced.getIp());
        assertEquals("com.renbetor.nearby_chat", announced.getAppUuid());
        assertTrue(announced.getPort() > 0);

        waitFor("the chat screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Room", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void hostChatsWithJoinedClientRefusesBadMessagesAndSeesItLeave() throws Exception {
        ChatTcp announced = createChatAndHearIt(main, "Room");
        waitFor("the chat screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        List<String> heard = new CopyOnWriteArrayList<>();
        User bob = new User("127.0.0.1", "Bob", 0xFF00897B);
        bob.setJoin(true);
        TcpClient[] peer = new TcpClient[1];
        peer[0] = new TcpClient(announced.getIp(), announced.getPort(), new TcpClient.SocketListener() {
            @Override
            public void onConnected() {
                peer[0].sendMessage(new SocketMessage(bob).toString());
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void messageReceived(String message) {
                heard.add(message);
            }
        });
        Executors.newSingleThreadExecutor().execute(peer[0]);
        waitFor("Bob's join notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob| joined"));
        assertEquals(2, app().getRestoreManager().getUsersRM().getList().size());

        EditText etMessage = chat.findViewById(R.id.etMessage);
        etMessage.setText("   ");
        chat.findViewById(R.id.ivSend).performClick();
        assertEquals("Empty message", ShadowToast.getTextOfLatestToast());
        etMessage.setText(new String(new char[501]).replace('\0', 'x'));
        chat.findViewById(R.id.ivSend).performClick();
        assertEquals("Message must contain no more than 500 symbols", ShadowToast.getTextOfLatestToast());

        etMessage.setText("hello Bob");
        chat.findViewById(R.id.ivSend).performClick();
        waitFor("the sent message at Bob", () -> heard.stream().anyMatch(m -> m.contains("hello Bob")));
        waitFor("the field cleared", () -> etMessage.getText().length() == 0);

        ChatMessage reply = new ChatMessage("Bob", "", "hi Host", "127.0.0.1", ChatMessage.TYPE_MESSAGE, 0xFF00897B);
        peer[0].sendMessage(new SocketMessage(reply).toString());
        waitFor("Bob's message", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob|hi Host"));
        assertTrue(screen(chat.findViewById(R.id.rvHistoryChat)).contains("You|hello Bob"));

        peer[0].closeSocket();
        waitFor("Bob's leave notice", () -> screen(chat.findViewById(R.id.rvHistoryChat)).contains("Bob| has left"));
        assertEquals(1, app().getRestoreManager().getUsersRM().getList().size());
    }
}
