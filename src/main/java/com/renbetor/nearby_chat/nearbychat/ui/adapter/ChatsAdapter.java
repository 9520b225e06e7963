/*
 * Shows a list of chats as colored rows, each with the first letter of the name and the full name.
 * Taps are reported by position to an optional listener. The host loads the list with addChats,
 * which replaces it, and maps a tapped position back to a chat through getItem.
 */
package com.renbetor.nearby_chat.nearbychat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.models.Chat;
import com.renbetor.nearby_chat.nearbychat.models.tcp_model.ChatModelInterface;
import com.renbetor.nearby_chat.nearbychat.util.ChatsColors;

import java.util.ArrayList;
import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

    private List<ChatModelInterface> chats;
    private Context context;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener onClickListener;

    public ChatsAdapter(Context context) {
        this.context = context;
        chats = new ArrayList<>();
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_rechat, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fill(chats.get(position));
        // Row backgrounds cycle through eight colors by position: position 10 gets color 2, the
        // same as position 2.
        holder.rlRoot.setBackgroundColor(ChatsColors.getColor(position % 8));
    }

    public ChatModelInterface getItem(int position) {
        return chats.get(position);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Replaces the list rather than appending, and each Chat is kept as a ChatModelInterface.
     */
    public void addChats(List<Chat> chats) {
        this.chats.clear();
        this.chats.addAll(chats);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvChatNameLetter;
        private RelativeLayout rlRoot;
        private TextView tvChatName;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            rlRoot = v.findViewById(R.id.rlRoot);
            tvChatNameLetter = v.findViewById(R.id.tvChatNameLetter);
            tvChatName = v.findViewById(R.id.tvChatName);
        }

        public void fill(ChatModelInterface chat) {
            // The name must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException
            // on an empty string.
            tvChatNameLetter.setText(Character.toString(chat.getName().charAt(0)));
            tvChatName.setText(chat.getName());
        }

        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                // getLayoutPosition gives the position as currently laid out, which the listener
                // can pass to getItem.
                onClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
