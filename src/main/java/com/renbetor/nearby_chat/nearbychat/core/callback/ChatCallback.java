/*
 * Receives an operation's outcome: a string result, or a failure.
 */
package com.renbetor.nearby_chat.nearbychat.core.callback;

public interface ChatCallback {
    void onSuccess(String result);
    void onError();
}
