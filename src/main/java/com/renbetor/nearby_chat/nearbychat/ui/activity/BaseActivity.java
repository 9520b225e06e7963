/*
 * Base for the app's screens: onCreate casts the Application to AppBridge, which subclasses use to
 * reach preferences, the Nearby manager, the chat manager, the stores and analytics. Subclasses
 * supply a layout id and build their views in initViews. Because initViews runs inside
 * super.onCreate, a subclass's own onCreate body runs after its views exist. isNearbyMode reads
 * the stored work mode, and connectNearby is what Nearby screens call to get a live subscription.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.renbetor.nearby_chat.nearbychat.core.appinterface.AppBridge;
import com.renbetor.nearby_chat.nearbychat.net.nearby.ApiClientManager;
import com.renbetor.nearby_chat.nearbychat.net.nearby.NearbyManager;

/**
 * Sets appBridge and the layout of layoutResId() before initViews runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AppBridge appBridge;

    protected abstract int layoutResId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application class implements AppBridge.
        appBridge = (AppBridge) getApplication();
        setContentView(layoutResId());
        initViews();
    }

    protected boolean isNearbyMode() {
        // Compares the stored int with the enum ordinal, so reordering WorkMode's constants would
        // change what saved preferences mean.
        return appBridge.getSharedHelper().getWorkModeFromPreferences() == WorkMode.NEARBY.ordinal();
    }

    /**
     * Builds and connects the Nearby client unless it is connected, and subscribes once it is.
     */
    protected void connectNearby() {
        final NearbyManager nearbyManager = appBridge.getNearbyManager();
        // An early return here lets screens call this on every onStart without building a second
        // client.
        if (nearbyManager.isConnected()) {
            return;
        }
        appBridge.getAnalyticsManager().logNearbyConnecting();
        nearbyManager.build(this, new ApiClientManager.NearbyConnectionListener() {
            @Override
            public void onConnected(Bundle bundle) {
                // Subscribing waits for onConnected, so it only happens on a connected client.
                nearbyManager.subscribe();
                appBridge.getAnalyticsManager().logNearbyConnected();
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                appBridge.getAnalyticsManager().logConnectionFailed();
            }
        });
        // connect comes after build so the listener is in place before any callback can fire.
        nearbyManager.connect();
    }
}
