// Stand-in for the Meizu push module (the vendor SDK and its service can't be had): only the members this app calls.
package com.quaralia.meizu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Hands out a push id kept per install until unregistered.
 */
public class MeiZuPush {
    private static MeiZuPush instance;
    private SharedPreferences store;

    public static final MeiZuPush getInsatance() {
        if (instance == null) {
            instance = new MeiZuPush();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey) {
        store = context.getSharedPreferences("meizu_push", Context.MODE_PRIVATE);
    }

    public void register() {
        if (getToken().isEmpty()) {
            store.edit().putString("pushid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getToken() {
        return store.getString("pushid", "");
    }

    public void unRegister() {
        store.edit().remove("pushid").commit();
    }
}
