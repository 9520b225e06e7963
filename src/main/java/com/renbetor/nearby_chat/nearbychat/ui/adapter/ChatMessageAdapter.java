/*
 * Shows chat messages in a RecyclerView using three row layouts. getItemViewType picks a row kind
 * for each message from its type and from whether its user id equals me, the local user's id.
 * onCreateViewHolder inflates the layout for that kind, and the ViewHolder fills in name, color,
 * text and time. setChatMessages replaces the whole list and redraws every row.
 */
package com.renbetor.nearby_chat.nearbychat.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    /**
     * View types returned by getItemViewType: INCOMING is used for messages whose user id equals
     * me, OUTGOING for the rest, CHAT_INFO for TYPE_USER messages.
     */
    private static final int INCOMING = 0;
    private static final int OUTGOING = 1;
    private static final int CHAT_INFO = 2;


    private final List<ChatMessage> chatMessages = new ArrayList<>();
    private final String me;

    public ChatMessageAdapter(String me) {
        this.me = me;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layout stays 0 only for a view type other than the three constants, and getItemViewType
        // never returns one.
        int layout = 0;
        switch (viewType) {
            case INCOMING: layout = R.layout.item_out_msg; break;
            case OUTGOING: layout = R.layout.item_in_msg; break;
            case CHAT_INFO: layout = R.layout.item_join_left; break;
        }
        final View root = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(root, me);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fill(chatMessages.get(position));
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = chatMessages.get(position);
        // A TYPE_USER message always gets the CHAT_INFO row; other types are split by comparing
        // the sender id with me.
        if (chatMessage.getMessageType() == ChatMessage.TYPE_USER) {
            return CHAT_INFO;
        } else {
            // For example, with me = "b", a message from user "a" yields OUTGOING and is inflated
            // from item_in_msg, while a message from "b" yields INCOMING and uses item_out_msg.
            return !chatMessage.getUserId().equals(me)
                    ? OUTGOING : INCOMING;
        }
    }

    public void setChatMessages(List<ChatMessage> chatMessages) {
        // Copies the given messages into the adapter's own list, so later changes to the caller's
        // list are not shown until it is passed in again.
        this.chatMessages.clear();
        this.chatMessages.addAll(chatMessages);
        notifyDataSetChanged();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView userName;
        private final TextView message;
        private final TextView time;
        private final ImageView colorView;
        /**
         * The local user's id, which fill uses to choose the name label.
         */
        private final String me;

        public ViewHolder(final View root, String me) {
            super(root);
            this.me = me;
            userName = root.findViewById(R.id.tvUserName);
            message = root.findViewById(R.id.tvMessage);
            time = root.findViewById(R.id.tvTime);
            colorView = root.findViewById(R.id.ivColor);
        }

        public void fill(ChatMessage chatMessage) {
            // The sender name is set for messages from other users, "You" for the local user's;
            // color, text and time are set for all.
            if (!chatMessage.getUserId().equals(me)) {
                userName.setText(chatMessage.getUserName());
            } else {
                userName.setText(R.string.me);
            }
            colorView.setColorFilter(chatMessage.getColor());
            userName.setTextColor(chatMessage.getColor());
            message.setText(chatMessage.getText());
            // Shows only hour and minute in 24-hour form, in the device's default time zone; a
            // message stamped at 14:05:37 local time shows 14:05.
            time.setText(new SimpleDateFormat("HH:mm").format(new Date(chatMessage.getTimeStamp())));
        }
    }
}
