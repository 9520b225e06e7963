/*
 * Shows the users of a chat, one row per user with name and color. setUsers replaces the list and
 * redraws all rows. Each ViewHolder keeps me, so fill can label the local user's row without going
 * back to the adapter.
 */
package com.renbetor.nearby_chat.nearbychat.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * User list that shows "You" (R.string.me) on the row matching the local user id.
 */
public final class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    private final List<User> users;
    private final String me;

    public UserAdapter(String me) {
        this.me = me;
        users = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_in_chat, parent, false);
        return new ViewHolder(root, me);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.fill(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list appear only after
     * another call, as UsersInChatActivity.update makes on each notification.
     */
    public void setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvUserName;
        private final ImageView ivColor;
        private final String me;

        public ViewHolder(View root, String me) {
            super(root);
            this.me = me;
            tvUserName = root.findViewById(R.id.tvUser);
            ivColor = root.findViewById(R.id.ivColor);
        }

        public void fill(User user) {
            // Rows are matched to the local user by id, not by name, so another user with the same
            // name still shows their name. Color is applied to both the text and the color icon
            // either way.
            if (!user.getId().equals(me)) {
                tvUserName.setText(user.getName());
            } else {
                tvUserName.setText(R.string.me);
            }
            tvUserName.setTextColor(user.getColor());
            ivColor.setColorFilter(user.getColor());
        }

    }
}
