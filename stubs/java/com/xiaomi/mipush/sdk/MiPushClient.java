// Stand-in for the Xiaomi MiPush SDK (not served by any registry): only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration without a push service: registerPush hands this app a regId made from a random
 * UUID, kept in SharedPreferences until unregisterPush. Messages reach the app through its
 * PushMessageReceiver, from whatever run sends them.
 */
public final class MiPushClient {
    private MiPushClient() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            prefs(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** Null until registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static synchronized void unregisterPush(Context context) {
        prefs(context).edit().remove("regId").commit();
    }

    /** An alias only names this device to the push server, and there is none here. */
    public static void setAlias(Context context, String alias, String category) {
    }
}
