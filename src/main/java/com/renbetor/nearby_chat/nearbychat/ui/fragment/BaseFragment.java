/*
 * Base for the app's fragments: onCreate casts the application context to AppBridge and keeps it
 * for subclasses, which must call super.onCreate first, and toast shows short messages.
 */
package com.renbetor.nearby_chat.nearbychat.ui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renbetor.nearby_chat.nearbychat.core.appinterface.AppBridge;

public abstract class BaseFragment extends Fragment {

    protected AppBridge appBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appBridge = (AppBridge) getContext().getApplicationContext();
    }

    protected void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
