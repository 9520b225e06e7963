// Stand-in for Google Nearby Messages: the bytes that a publish carries.
package com.google.android.gms.nearby.messages;

public final class Message {
    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
