/*
 * Contract shared by the Nearby listeners: raw content in, typed callback out.
 */
package com.renbetor.nearby_chat.nearbychat.net.nearby.listeners;

public interface NearbyMessageListener<T> {
    void messageReceived(String content);
    void setCallback(T callback);
}
