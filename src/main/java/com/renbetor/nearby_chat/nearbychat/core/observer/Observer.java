/*
 * Notifies that something being watched has changed, without data.
 */
package com.renbetor.nearby_chat.nearbychat.core.observer;

public interface Observer {
    void update();
}
