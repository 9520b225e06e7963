/*
 * Supplies a two-page pager: page 0 shows the user's own chats (ListOfChatsFragment) and page 1
 * the nearby chats (NearbyChatsFragment), each titled from string resources. Titles and fragments
 * share the same position constants, and any other position throws IllegalArgumentException.
 */
package com.renbetor.nearby_chat.nearbychat.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.ui.fragment.ListOfChatsFragment;
import com.renbetor.nearby_chat.nearbychat.ui.fragment.NearbyChatsFragment;

public final class NearbyPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGER_COUNT =2;
    private static final int MY_CHATS = 0;
    private static final int NEARBY_CHATS = 1;

    private final Context context;

    public NearbyPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Keeps the application context, so the adapter does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case MY_CHATS: return context.getString(R.string.myChats);
            case NEARBY_CHATS: return context.getString(R.string.nearbyChats);
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already in the
        // manager, so getInstance is not called on every page switch.
        switch (position) {
            case MY_CHATS:return ListOfChatsFragment.getInstance();
            case NEARBY_CHATS:return NearbyChatsFragment.getInstance();
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }
}
