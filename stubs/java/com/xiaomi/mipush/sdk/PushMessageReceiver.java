// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's receiver: a broadcast carrying an EXTRA_CONTENT string is handed on as a pass-through message. */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_CONTENT = "mipush_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
