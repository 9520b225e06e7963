/*
 * Fixed palette of eight opaque colours, read by index or as a copy that callers may change
 * freely.
 */
package com.renbetor.nearby_chat.nearbychat.util;

/**
 * The eight chat colours, opaque ARGB.
 */
public final class ChatsColors {

    private static final int[] COLORS = {
            0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF039BE5,
            0xFF00897B, 0xFF7CB342, 0xFFFB8C00, 0xFF6D4C41
    };

    private ChatsColors() {
    }

    /**
     * Valid indexes are 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int index) {
        return COLORS[index];
    }

    public static int[] getColors() {
        // A clone, so changes made by callers never reach the palette.
        return COLORS.clone();
    }
}
