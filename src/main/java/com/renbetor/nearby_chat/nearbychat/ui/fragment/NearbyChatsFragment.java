/*
 * Fragment with no behaviour beyond BaseFragment: getInstance returns a new instance, and the view
 * is inflated from the fragment_nearby_chats layout without attaching it to the container.
 */
package com.renbetor.nearby_chat.nearbychat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renbetor.nearby_chat.nearbychat.R;

public final class NearbyChatsFragment extends BaseFragment {

    public static Fragment getInstance() {
        return new NearbyChatsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_chats, container, false);
    }
}
