// Stand-in for Google Nearby Messages: told of each message found by a subscription.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    public void onFound(Message message) {
    }
}
