/*
 * Work modes the app runs in; SettingsActivity stores the ordinal, so reordering constants changes
 * saved meaning.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

public enum WorkMode {
    NEARBY("Nearby"),
    TCP("TCP");

    private final String name;

    WorkMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
