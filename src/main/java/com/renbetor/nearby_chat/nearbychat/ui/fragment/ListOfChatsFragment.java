/*
 * Chat list screen that shows chats from the restore manager's chat store in a staggered grid.
 * When there are none, it shows an empty panel with an animated lion and arrow. A swipe refresh
 * asks either the nearby manager or the chat manager for chats, depending on the stored work mode.
 * In nearby mode, newly announced chats reach the store through ChatsListMessageListener.
 * DevicesObserver redraws from the store while the fragment is resumed. Tapping a chat joins it
 * through the matching manager and, on success, opens ChatActivity with the chat's name.
 */
package com.renbetor.nearby_chat.nearbychat.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.core.callback.ChatCallback;
import com.renbetor.nearby_chat.nearbychat.core.observer.Observer;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.User;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;
import com.renbetor.nearby_chat.nearbychat.net.nearby.listeners.ChatsListMessageListener;
import com.renbetor.nearby_chat.nearbychat.ui.activity.ChatActivity;
import com.renbetor.nearby_chat.nearbychat.ui.activity.WorkMode;
import com.renbetor.nearby_chat.nearbychat.ui.adapter.ChatsAdapter;
import com.renbetor.nearby_chat.nearbychat.util.ChatsColors;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class ListOfChatsFragment extends BaseFragment {

    private ChatsAdapter chatsAdapter;
    private ChatsListMessageListener listener;

    private AnimationDrawable lionFrameAnimation;

    private Observer observer;

    /**
     * The column count comes from an integer resource, so it can differ per device configuration.
     */
    private StaggeredGridLayoutManager layoutManager;
    private SwipeRefreshLayout srlRefresh;
    private RecyclerView rvChats;

    private RelativeLayout rlEmptyChat;

    /**
     * Re-read from preferences in onCreate and onStart, so onStop sees the value from the
     * preceding onStart and removes the same listener that was added.
     */
    private boolean nearby;

    public static Fragment getInstance() {
        return new ListOfChatsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chatsAdapter = new ChatsAdapter(getActivity().getApplicationContext());
        this.chatsAdapter.setOnClickListener(new OnRecyclerViewItemClickListener());

        refreshWorkingMode();
        this.layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(R.integer.chatsColumnsCount), StaggeredGridLayoutManager.VERTICAL);
        this.observer = new DevicesObserver();

    }

    private void refreshWorkingMode() {
        this.nearby = appBridge.getSharedHelper()
                .getWorkModeFromPreferences() == WorkMode.NEARBY.ordinal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_of_chats, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView ivLion = view.findViewById(R.id.ivLion);
        ImageView arrow = view.findViewById(R.id.ivArrow);
        // The cast requires ivLion's drawable in the layout to be an AnimationDrawable; the
        // animation is started in onResume and stopped in onPause.
        this.lionFrameAnimation = (AnimationDrawable) ivLion.getDrawable();
        this.lionFrameAnimation.setCallback(ivLion);
        arrow.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.arrow_translate));
        TextView tvCreateNewChat = view.findViewById(R.id.tvCreateNewChat);

        this.srlRefresh = view.findViewById(R.id.srlRefresh);
        this.srlRefresh.setColorSchemeColors(ChatsColors.getColors());
        this.srlRefresh.setOnRefreshListener(new RefreshListener());
        this.rlEmptyChat = view.findViewById(R.id.rlEmptyChat);
        this.rvChats = view.findViewById(R.id.rvChats);
        // The list starts hidden; DevicesObserver shows it once the adapter holds at least one
        // chat.
        this.rvChats.setVisibility(View.GONE);
        this.rvChats.setAdapter(chatsAdapter);
        this.rvChats.setLayoutManager(layoutManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The mode is read again here so a change made while stopped applies before deciding
        // whether to register a listener.
        refreshWorkingMode();
        if (nearby) {
            // A fresh listener is built on each start and removed again in onStop.
            listener = new ChatsListMessageListener();
            listener.setCallback(new ChatListCallback());
            Log.i("myCrash", "appBridge is " + (appBridge == null ? "" : "not ") + "null");
            Log.i("myCrash", "nearby manager is " +
                    (appBridge.getNearbyManager() != null ? "not " : "") + "null");
            appBridge.getNearbyManager().addMessageListener(listener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.lionFrameAnimation.start();
        // Calling update right after registering draws any chats that arrived while the fragment
        // was paused.
        this.appBridge.getRestoreManager().getChatRM().register(observer);
        this.observer.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.lionFrameAnimation.stop();
        this.appBridge.getRestoreManager().getChatRM().unregister(observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (nearby) {
            appBridge.getNearbyManager().removeMessageListener(listener);
        }
    }


    /**
     * Shared end of both join paths; in nearby mode it calls disconnect before starting
     * ChatActivity with the chat name.
     */
    private void joinChat(String chatName) {
        this.appBridge.getAnalyticsManager().logChatJoined();
        if (nearby) {
            this.appBridge.getNearbyManager().disconnect();
        }
        ChatActivity.start(getActivity(), chatName);
    }


    private class DevicesObserver implements Observer {

        @Override
        public void update() {
            // обновление списка чатов
            // (явно не можешь это делать без UI thread'а)
            // отключение анимации refresh
            getActivity()
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each update passes the whole store list. If a refresh is running and
                            // the adapter is still empty, only the spinner is stopped and
                            // visibility stays as it was. Otherwise the empty panel and the list
                            // are toggled by item count; for example, 3 items hide the panel and
                            // show the list on a white background.
                            chatsAdapter.addChats(appBridge.getRestoreManager().getChatRM().getList());
                            if (srlRefresh.isRefreshing() &&
                                    chatsAdapter.getItemCount() == 0) {
                                srlRefresh.setRefreshing(false);
                            } else {
                                if (chatsAdapter.getItemCount() > 0) {
                                    rlEmptyChat.setVisibility(View.GONE);
                                    rvChats.setVisibility(View.VISIBLE);
                                    rvChats.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                } else {
                                    rlEmptyChat.setVisibility(View.VISIBLE);
                                    rvChats.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }
    }


    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            appBridge.getAnalyticsManager().logChatListRefreshed();
            // Nothing is returned here; the list changes only when the chat store is updated and
            // DevicesObserver runs.
            if (nearby) {
                appBridge.getNearbyManager().sendChatsRequest();
            } else {
                appBridge.getChatManager().searchChats();
            }

            // The handler uses the calling thread's looper, the main one for a swipe gesture. It
            // stops the spinner after 5000 ms whatever the outcome; an empty result can stop it
            // earlier in DevicesObserver.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    srlRefresh.setRefreshing(false);
                }
            }, 5000);
        }
    }

    private class OnRecyclerViewItemClickListener implements ChatsAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            ChatModelInterface chat = chatsAdapter.getItem(position);
            if (nearby) {
                // A nearby join needs the local user from preferences and a Chat holding only the
                // item's name and id. ChatActivity opens only when the returned Status is
                // successful; any other status leads to no action here.
                User user = new User();
                user.setColor(appBridge.getSharedHelper().getColorFromPreferences());
                user.setId(appBridge.getSharedHelper().getUserIdFromPreferences());
                user.setName(appBridge.getSharedHelper().getUserNameFromPreferences());
                Chat nearbyChat = new Chat();
                nearbyChat.setName(chat.getName());
                nearbyChat.setId(chat.getId());
                appBridge.getNearbyManager().joinChat(user, nearbyChat, new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            joinChat(nearbyChat.getName());
                        }
                    }
                });
                // Analytics for both branches is logged at click time, before the join result is
                // known.
                appBridge.getAnalyticsManager().logJoiningNearbyChat();
            } else {
                appBridge.getChatManager().joinChat(chat, new ChatCallback() {
                    @Override
                    public void onSuccess(String chatName) {
                        // Both outcomes are moved onto the UI thread before starting the activity
                        // or showing a toast.
                        getActivity().runOnUiThread(() -> joinChat(chatName));
                    }

                    @Override
                    public void onError() {
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_LONG).show());
                    }
                });
                appBridge.getAnalyticsManager().logJoiningChat();
            }
        }
    }

    private class ChatListCallback implements ChatsListMessageListener.ChatEventCallback {

        @Override
        public void chatCreated(Chat chat) {
            // A chat announced over nearby is only added to the store; it appears in the list when
            // DevicesObserver next reads the store.
            appBridge.getRestoreManager().getChatRM().add(chat);
        }
    }

}
