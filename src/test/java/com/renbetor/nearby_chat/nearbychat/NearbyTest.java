/*
 * Robolectric tests of Nearby mode, played out between the app and a second GoogleApiClient, peer.
 * The peer publishes NearbyMessage objects as the other device, Pat, and records every message it
 * hears in heard. setUp stores Nearby mode and a user name before MainActivity starts, so the app
 * connects and subscribes on launch, and tearDown disconnects both clients. The tests cover chat
 * announcing, the refresh request, joining, introductions, messages both ways, leaving and saved
 * history. Delivery is asynchronous, so checks poll with waitFor instead of asserting at once.
 */
package com.renbetor.nearby_chat.nearbychat;

import static com.renbetor.nearby_chat.nearbychat.TestSupport.analytics;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.app;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.first;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.idle;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.screen;
import static com.renbetor.nearby_chat.nearbychat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.renbetor.nearby_chat.nearbychat.data.MessagesDbHelper;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyMessage;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.MainActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby mode. The other device is a second client of the Nearby stand-in, which
 * speaks the app's NearbyMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Pat's fixed id lets tests check the users store with isExist("pat-id").
     */
    private final User pat = new User("pat-id", "Pat", 0xFF00897B);
    /**
     * Messages the peer heard, in arrival order; tests clear it to look only at what comes
     * afterwards.
     */
    private final List<NearbyMessage> heard = new ArrayList<>();
    private GoogleApiClient peer;
    private MainActivity main;

    @Before
    public void setUp() {
        // The preference makes isNearbyMode true, and changeMode is also called so the app's
        // Nearby manager exists before MainActivity asks it to connect.
        app().getSharedHelper().saveWorkModeToPreferences(WorkMode.NEARBY.ordinal());
        app().changeMode(WorkMode.NEARBY.ordinal());
        // "Me" is the name the tests expect in the app's join, introduction and leave messages.
        app().getSharedHelper().saveUserNameToPreferences("Me");
        peer = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Nearby.MESSAGES_API).build();
        peer.connect();
        // The peer subscribes before the app starts, so it hears the app's first messages.
        Nearby.Messages.subscribe(peer, new MessageListener() {
            @Override
            public void onFound(Message message) {
                // Content bytes are turned back into a string and parsed into a NearbyMessage for
                // the helpers below.
                heard.add(NearbyMessage.fromContent(new String(message.getContent())));
            }
        });
        // setup runs through onStart, where MainActivity connects Nearby in this mode.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Both clients are disconnected so their subscriptions end with the test.
        app().getNearbyManager().disconnect();
        peer.disconnect();
    }

    @Test
    public void nearbyModeConnectsAndSubscribes() {
        assertTrue(app().getNearbyManager().isConnected());
        assertTrue(analytics().contains("content=NearbyConnecting"));
        assertTrue(analytics().contains("content=NearbyConnected"));

        publish(new NearbyMessage(chat("c1", "Garden")));
        // A chat row reads as its initial letter then its name, so Garden shows as "G|Garden".
        waitFor("the announced chat", () -> screen(main.findViewById(R.id.rvChats)).equals("G|Garden"));
    }

    @Test
    public void createdChatIsAnnouncedAndAnnouncedAgainOnRequest() {
        ActivityController<ChatActivity> chat = createChat("Room");
        assertEquals("Room", ((Toolbar) chat.get().findViewById(R.id.toolbar)).getTitle());
        Chat announced = heardChat("Room");
        // The id is the UUID MainActivity generated, so it is never empty.
        assertTrue(announced.getId().length() > 0);

        // Clearing ensures the chat found next comes from a fresh announcement.
        heard.clear();
        publish(new NearbyMessage(NearbyMessage.CHATS_REQUEST));
        waitFor("the chat announced again", () -> heardChat("Room") != null);
        // The same id proves the re-announcement reuses the connected chat and does not make a new
        // one.
        assertEquals(announced.getId(), heardChat("Room").getId());
        assertTrue(analytics().contains("content=ChatRequest"));
    }

    @Test
    public void refreshAsksNearbyDevicesForTheirChats() throws Exception {
        // A pull-down gesture on the swipe-refresh layout should publish CHATS_REQUEST.
        TestSupport.pullDown(main.findViewById(R.id.srlRefresh));
        waitFor("the chats request", () -> heard.stream().anyMatch(
                m -> m.isRequest() && NearbyMessage.CHATS_REQUEST.equals(m.getRequest())));
    }

    @Test
    public void joiningPublishesRequestAndMembersIntroduceThemselves() {
        ActivityController<ChatActivity> chat = joinPeersChat();
        // The join request carries the local user and the chosen chat.
        NearbyMessage join = heardRequest(NearbyMessage.JOIN_REQUEST);
        assertEquals("Me", join.getUser().getName());
        assertEquals("c1", join.getChat().getId());
        assertEquals("Garden", ((Toolbar) chat.get().findViewById(R.id.toolbar)).getTitle());

        // Pat appears only through the introduction published in joinPeersChat.
        waitFor("Pat's introduction", () -> app().getRestoreManager().getUsersRM().isExist("pat-id"));
        // Two entries: the local user added by ChatActivity, and Pat.
        assertEquals(2, app().getRestoreManager().getUsersRM().getList().size());
        assertTrue(analytics().contains("content=UserIntroducing"));
    }

    @Test
    public void membersAddJoiningUserAndIntroduceThemselves() {
        createChat("Room");
        // Pat joins the app's own chat, so the app adds Pat and introduces the local user in
        // reply.
        publish(userRequest(NearbyMessage.JOIN_REQUEST, heardChat("Room")));
        waitFor("Pat in the users", () -> app().getRestoreManager().getUsersRM().isExist("pat-id"));
        waitFor("the introduction", () -> heardRequest(NearbyMessage.INTRODUCING) != null);
        assertEquals("Me", heardRequest(NearbyMessage.INTRODUCING).getUser().getName());
        assertTrue(analytics().contains("content=UserJoined"));
    }

    @Test
    public void messagesGoBothWaysAndLeavingIsPublished() {
        ActivityController<ChatActivity> chat = createChat("Room");
        Chat room = heardChat("Room");
        publish(userRequest(NearbyMessage.JOIN_REQUEST, room));
        waitFor("Pat in the users", () -> app().getRestoreManager().getUsersRM().isExist("pat-id"));

        send(chat, "hello Pat");
        waitFor("the message at Pat", () -> heard.stream().anyMatch(
                m -> m.isChatMessage() && "hello Pat".equals(m.getChatMessage().getText())));
        // Outgoing messages carry the connected chat's id.
        assertEquals(room.getId(), lastHeard().getChatMessage().getChatId());

        // An incoming message from Pat is shown under Pat's name.
        publish(new NearbyMessage(new ChatMessage(pat, room.getId(), "hi Me", System.currentTimeMillis())));
        RecyclerView history = chat.get().findViewById(R.id.rvHistoryChat);
        waitFor("Pat's message", () -> screen(history).contains("Pat|hi Me"));

        // A leave request removes Pat by id.
        publish(userRequest(NearbyMessage.LEAVE_REQUEST, room));
        waitFor("Pat gone", () -> !app().getRestoreManager().getUsersRM().isExist("pat-id"));
        assertTrue(analytics().contains("content=UserLeaved"));

        // Leaving through the back arrow should make the app publish its own leave request.
        leave(chat);
        waitFor("the leave request", () -> heardRequest(NearbyMessage.LEAVE_REQUEST) != null);
        assertEquals("Me", heardRequest(NearbyMessage.LEAVE_REQUEST).getUser().getName());
    }

    @Test
    public void sentMessagesShowAgainOnReopenUntilCleared() {
        ActivityController<ChatActivity> chat = joinPeersChat();
        send(chat, "keep this");
        leave(chat);
        // The in-memory messages are emptied on leaving, but the database keeps them, so reopening
        // shows the message again.
        assertTrue(app().getRestoreManager().getMessageRM().getList().isEmpty());

        ActivityController<ChatActivity> reopened = joinPeersChat();
        RecyclerView history = reopened.get().findViewById(R.id.rvHistoryChat);
        waitFor("the saved message", () -> screen(history).contains("You|keep this"));

        // Clearing empties both the shown history and the stored history for c1.
        shadowOf(reopened.get()).clickMenuItem(R.id.item_clear_history);
        waitFor("the history cleared", () -> !screen(history).contains("keep this"));
        assertTrue(app().getDbManager().getChatHistory("c1").isEmpty());

        // A new helper runs onUpgrade from version 1 to 2 on the live database, and sending still
        // stores messages afterwards.
        MessagesDbHelper upgraded = new MessagesDbHelper(RuntimeEnvironment.getApplication());
        upgraded.onUpgrade(upgraded.getWritableDatabase(), 1, 2);
        send(reopened, "after the upgrade");
        // Exactly one: the earlier message was cleared, so only the new one counts.
        assertEquals(1, app().getDbManager().getChatHistory("c1").size());
    }

    /**
     * Builds the Chat the peer announces, with a chosen id and name.
     */
    private static Chat chat(String id, String name) {
        Chat chat = new Chat();
        chat.setId(id);
        chat.setName(name);
        return chat;
    }

    /**
     * Encodes the message and publishes it from the peer's client.
     */
    private void publish(NearbyMessage message) {
        Nearby.Messages.publish(peer, message.toMessage());
    }

    /**
     * A message about Pat carrying the given request type and chat.
     */
    private NearbyMessage userRequest(String request, Chat chat) {
        NearbyMessage message = new NearbyMessage(pat);
        message.setRequest(request);
        message.setChat(chat);
        return message;
    }

    /**
     * Expects heard to be non-empty; an empty list throws IndexOutOfBoundsException.
     */
    private NearbyMessage lastHeard() {
        return heard.get(heard.size() - 1);
    }

    /**
     * The first chat announcement with this name in arrival order, or null if none has been heard.
     */
    private Chat heardChat(String name) {
        for (NearbyMessage message : heard) {
            if (message.isChat() && name.equals(message.getChat().getName())) {
                return message.getChat();
            }
        }
        return null;
    }

    /**
     * The first user message with this request type, or null if none has been heard.
     */
    private NearbyMessage heardRequest(String request) {
        for (NearbyMessage message : heard) {
            if (message.isUser() && request.equals(message.getRequest())) {
                return message;
            }
        }
        return null;
    }

    /**
     * Creates a chat through MainActivity's dialog and returns the controller of the ChatActivity
     * it started.
     */
    private ActivityController<ChatActivity> createChat(String name) {
        TestSupport.createChat(main, name);
        return TestSupport.openedChat(main);
    }

    /** Pat's chat is announced; the user taps it in the list. */
    private ActivityController<ChatActivity> joinPeersChat() {
        // The peer announces chat c1 so it shows in the app's list.
        publish(new NearbyMessage(chat("c1", "Garden")));
        RecyclerView rvChats = main.findViewById(R.id.rvChats);
        // Waits for the single row, c1, to appear before tapping it.
        waitFor("the announced chat", () -> rvChats.getChildCount() == 1);
        // Cleared so heardRequest finds this join's request and not one from earlier.
        heard.clear();
        rvChats.getChildAt(0).performClick();
        waitFor("the join request", () -> heardRequest(NearbyMessage.JOIN_REQUEST) != null);
        // Pat, a member, introduces itself on hearing the join.
        publish(userRequest(NearbyMessage.INTRODUCING, chat("c1", "Garden")));
        // Returns the chat screen the tap started, for the caller to drive.
        return TestSupport.openedChat(main);
    }

    private static void send(ActivityController<ChatActivity> chat, String text) {
        ((EditText) chat.get().findViewById(R.id.etMessage)).setText(text);
        // Sends the typed text, then runs pending work so it has taken effect before returning.
        chat.get().findViewById(R.id.ivSend).performClick();
        idle();
    }

    /** The user taps the toolbar's back arrow. */
    private static void leave(ActivityController<ChatActivity> chat) {
        // The first ImageButton in the toolbar is the navigation arrow.
        first(chat.get().findViewById(R.id.toolbar), v -> v instanceof ImageButton).performClick();
        // The click is expected to finish the activity, so onDestroy sees isFinishing as true and
        // publishes the leave.
        chat.pause().stop().destroy();
        idle();
    }
}
