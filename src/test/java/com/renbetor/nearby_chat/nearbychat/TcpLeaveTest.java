package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.first;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;

import android.widget.ImageButton;

import com.google.gson.Gson;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatTcp;
import com.renbetor.nearby_chat.nearbychat.net.tcp.core.TcpClient;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host leaves its chat screen: the chat closes for its client and the search resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpLeaveTest {

    @Test
    public void leavingChatScreenStopsServerAndResumesSearch() throws Exception {
        TestSupport.setWifi("127.0.0.2", "255.0.0.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hosting sends a UDP announcement with the port, which this test needs in order to
        // connect.
        ChatTcp hosted = TestSupport.createChatAndHearIt(main, "Room");
        ActivityController<ChatActivity> chat = TestSupport.openedChat(main);

        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean closed = new AtomicBoolean();
        TcpClient peer = new TcpClient(hosted.getIp(), hosted.getPort(), new TcpClient.SocketListener() {
            @Override
            public void onConnected() {
                connected.set(true);
            }

            @Override
            public void onDisconnected() {
                closed.set(true);
            }

            @Override
            public void messageReceived(String message) {
            }
        });
        Executors.newSingleThreadExecutor().execute(peer);
        // The client must be connected before the screen closes, or its disconnect callback would
        // not show that the server stopped.
        waitFor("the client's connection", connected::get);

        // The first ImageButton in the toolbar is the back button; the lifecycle steps that follow
        // finish the screen, as the system would after the back tap.
        first(chat.get().findViewById(R.id.toolbar), v -> v instanceof ImageButton).performClick();
        chat.pause().stop().destroy();
        // The disconnect is seen by the client on its own thread and passed back through the
        // atomic flag.
        waitFor("the chat closed at the client", closed::get);

        ChatTcp other = new ChatTcp("Yard");
        other.setIp("127.0.0.3");
        other.setPort(40000);
        String announcement = new Gson().toJson(other);
        // The announcement is sent again on every poll because the search may restart after the
        // first send; only a resumed search puts "Yard" in the list.
        waitFor("the search to find another chat", () -> {
            try {
                TestSupport.broadcast(announcement);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return screen(main.findViewById(R.id.rvChats)).contains("Yard");
        });
        // Stops any search or connection still open so that it does not carry into the next test.
        app().getChatManager().disconnect();
    }
}
