/*
 * Abstract base for chat transports. It stores the shared helper, restore manager and Context
 * given at construction in protected fields for subclasses, and leaves every ChatApiInterface
 * method to them.
 */
package com.renbetor.nearby_chat.nearbychat.net;

import android.content.Context;

import com.renbetor.nearby_chat.nearbychat.core.SharedHelper;
import com.renbetor.nearby_chat.nearbychat.restore.RestoreManager;

public abstract class ChatCore implements ChatApiInterface {

    protected SharedHelper mSharedHelper;
    protected RestoreManager mRestoreManager;
    protected Context mContext;

    public ChatCore(SharedHelper sharedHelper, RestoreManager restoreManager, Context context) {
        this.mSharedHelper = sharedHelper;
        this.mRestoreManager = restoreManager;
        this.mContext = context;
    }

}
