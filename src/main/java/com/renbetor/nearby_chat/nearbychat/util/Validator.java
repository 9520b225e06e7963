/*
 * Limits chat message length to 500 characters; exactly 500 passes, and null text throws
 * NullPointerException.
 */
package com.renbetor.nearby_chat.nearbychat.util;

public final class Validator {

    private static final int MAX_MESSAGE_LENGTH = 500;

    private Validator() {
    }

    public static boolean isValidMessageLength(String message) {
        return message.length() <= MAX_MESSAGE_LENGTH;
    }
}
