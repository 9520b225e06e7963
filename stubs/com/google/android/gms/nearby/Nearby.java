// Stand-in for Google Play services' Nearby entry point, over the in-process Nearby Messages
// replacement in Messages.
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public final class Nearby {
    public static final Api MESSAGES_API = new Api("Nearby.MESSAGES_API");
    public static final Messages Messages = new Messages();
}
