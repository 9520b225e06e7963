/*
 * Chat screen that shows one chat's messages and sends new ones, in one of two modes read from
 * stored preferences. In nearby mode, sends go through the nearby manager and received messages
 * arrive through ChatMessageListener callbacks. Sent, received and stored-history messages all go
 * into the restore manager's message store. In the other mode, sends go through the chat manager
 * on a background thread. While the fragment is resumed, MessageObserver redraws the list from
 * that store.
 */
package com.renbetor.nearby_chat.nearbychat.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.core.observer.Observer;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.net.nearby.listeners.ChatMessageListener;
import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;
import com.renbetor.nearby_chat.nearbychat.ui.adapter.ChatMessageAdapter;
import com.renbetor.nearby_chat.nearbychat.util.SystemUtil;
import com.renbetor.nearby_chat.nearbychat.util.Validator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatFragment extends BaseFragment implements ChatMessageListener.ChatMessageCallback {

    private ChatMessageAdapter chatMessageAdapter;

    private User me;
    private Chat chat;

    /**
     * Used only in nearby mode; it is bound to the connected chat's id and forwards incoming
     * messages to messageReceived.
     */
    private ChatMessageListener listener;

    private EditText etMessage;

    /**
     * A single worker thread runs chat-manager sends off the main thread and in the order they
     * were submitted; handler brings their results back to the main looper.
     */
    private ExecutorService executor;
    private Handler handler;

    /**
     * Set once in onCreate from the stored work mode; every later branch, including listener
     * registration and removal, uses this value.
     */
    private boolean nearby;

    private RecyclerView rvHistoryChat;
    private MessageObserver messageObserver;

    public static Fragment getInstance() {
        return new ChatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageObserver = new MessageObserver();
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        // The stored mode is an int compared with the enum ordinal, so reordering WorkMode
        // constants would change which stored value means nearby.
        this.nearby = appBridge.getSharedHelper()
                .getWorkModeFromPreferences() == WorkMode.NEARBY.ordinal();


        String appInstanceId;
        if (nearby) {
            appInstanceId = appBridge.getSharedHelper().getUserIdFromPreferences();
            // Requires the nearby manager to already hold a connected chat; the listener, chat and
            // history lookup all use its id.
            this.listener = new ChatMessageListener(appBridge.getNearbyManager().getConnectedChat().getId());
            this.listener.setCallback(this);
            this.chat = appBridge.getNearbyManager().getConnectedChat();
            this.me = new User();
            this.me.setId(appBridge.getSharedHelper().getUserIdFromPreferences());
            this.me.setName(appBridge.getSharedHelper().getUserNameFromPreferences());
            this.me.setColor(appBridge.getSharedHelper().getColorFromPreferences());
            // Stored history for this chat is copied into the message store, and the adapter is
            // filled from that store on the next observer update.
            for (ChatMessage message : appBridge.getDbManager().getChatHistory(chat.getId())) {
                appBridge.getRestoreManager().getMessageRM().add(message);
            }
        }else {
            appInstanceId = appBridge.getChatManager().getId();
        }

        // The adapter gets the user id from preferences in nearby mode and the chat manager's id
        // otherwise.
        this.chatMessageAdapter = new ChatMessageAdapter(appInstanceId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView ivSend = view.findViewById(R.id.ivSend);
        rvHistoryChat = view.findViewById(R.id.rvHistoryChat);

        rvHistoryChat.setHasFixedSize(true);

        etMessage = view.findViewById(R.id.etMessage);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());


        rvHistoryChat.setLayoutManager(layoutManager);
        rvHistoryChat.setAdapter(chatMessageAdapter);


        ivSend.setOnClickListener(new SendClickListener());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is attached only while started, matching the removal in onStop; in the
        // other mode listener stays null and this guard keeps it unused.
        if (nearby) {
            appBridge.getNearbyManager().addMessageListener(listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only between resume and pause; calling update right after
        // register draws what changed while paused.
        appBridge.getRestoreManager().getMessageRM().register(messageObserver);
        messageObserver.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        appBridge.getRestoreManager().getMessageRM().unregister(messageObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (nearby) {
            appBridge.getNearbyManager().removeMessageListener(listener);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets an already submitted send finish but rejects any new task.
        executor.shutdown();
    }

    private final class SendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            sendMessage();
        }
    }

    /**
     * First rejects text that is blank after trimming, such as three spaces, then text failing the
     * length check, which sees the untrimmed string; each rejection shows a toast and returns
     * false.
     */
    private boolean isMessageValid(String message) {
        if (TextUtils.isEmpty(message.trim())) {
            toast("Empty message");
            return false;
        }
        if (!Validator.isValidMessageLength(message)) {
            toast("Message must contain no more than 500 symbols");
            return false;
        }
        return true;
    }

    private void sendMessage() {
        final String msg = etMessage.getText().toString();
        if (isMessageValid(msg)) {
            if (nearby) {
                // The nearby branch runs on the main thread: it builds the message with the local
                // user and a wall-clock timestamp, sends it with no result callback, then clears
                // the input.
                ChatMessage message = new ChatMessage(me, chat.getId(),
                        msg, System.currentTimeMillis());
                appBridge.getNearbyManager().sendMessage(message, null);
                etMessage.setText("");
                SystemUtil.hideKeyboard(etMessage);
                // MessageObserver draws only from the store, so this add is what puts the sent
                // message in the list. Saving it to the database makes it part of the history
                // loaded in onCreate.
                appBridge.getRestoreManager().getMessageRM().add(message);

                appBridge.getDbManager().saveMessage(message);

                appBridge.getAnalyticsManager().logMessageSent();
            } else {
                // The chat-manager send runs on the executor. The input is cleared on the main
                // thread only when the send returns true, so a failed send leaves the text in
                // place for another try.
                executor.execute(() -> {
                    if (appBridge.getChatManager().sendMessage(msg)){
                        handler.post(() -> {
                            etMessage.setText("");
                            SystemUtil.hideKeyboard(etMessage);
                        });
                    }
                });
            }
        }
    }

    @Override
    public void messageReceived(ChatMessage chatMessage) {
        appBridge.getRestoreManager().getMessageRM().add(chatMessage);
        if (!appBridge.getRestoreManager().getUsersRM().isExist(chatMessage.getUserId())) {
            User user = new User();
            user.setId(chatMessage.getUserId());
            user.setName(chatMessage.getUserName());
            user.setColor(chatMessage.getColor());
            appBridge.getRestoreManager().getUsersRM().add(user);
        }
        appBridge.getAnalyticsManager().logMessageReceived();

    }

    private final class MessageObserver implements Observer, Runnable{

        /**
         * Can be called from any thread, so it only hands run to the UI thread.
         */
        @Override
        public void update() {
            getActivity().runOnUiThread(this);
        }

        @Override
        public void run() {
            // Replaces the adapter's data with the whole store list and scrolls to the last item;
            // with an empty list the index 0 - 1 = -1 is clamped to 0.
            chatMessageAdapter.setChatMessages(appBridge.getRestoreManager().getMessageRM().getList());
            rvHistoryChat.smoothScrollToPosition(
                    Math.max(chatMessageAdapter.getItemCount()-1, 0));
        }
    }
}
