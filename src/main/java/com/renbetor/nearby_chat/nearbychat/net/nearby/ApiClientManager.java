/*
 * Owns a GoogleApiClient set up for the Nearby Messages API, with one listener receiving both
 * connection callbacks and failures. build must run before connect, disconnect or getClient are
 * useful, because connect and disconnect use the client directly. isConnected returns false when
 * the client was never built.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;

public class ApiClientManager {
    private GoogleApiClient mGoogleApiClient;

    public void build(Context context, NearbyConnectionListener listener) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(listener)
                .addOnConnectionFailedListener(listener)
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    public interface NearbyConnectionListener extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    }

    GoogleApiClient getClient() {
        return mGoogleApiClient;
    }
}
