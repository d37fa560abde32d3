// Stand-in for the vivo push module (the vendor SDK and its service can't be had): only the members this app calls.
package com.quaralia.vivo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Turning push on hands out a registration id kept per install; turning it off drops it.
 */
public class VivoPush {
    public interface StateListener {
        void onStateChanged(int state);
    }

    private static VivoPush instance;
    private SharedPreferences store;

    public static final VivoPush getInsatance() {
        if (instance == null) {
            instance = new VivoPush();
        }
        return instance;
    }

    public void init(Context context) {
        store = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public void turnOnPush(StateListener listener) {
        if (getToken().isEmpty()) {
            store.edit().putString("regid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (listener != null) listener.onStateChanged(0);
    }

    public String getToken() {
        return store.getString("regid", "");
    }

    public void turnOffPush(StateListener listener) {
        store.edit().remove("regid").commit();
        if (listener != null) listener.onStateChanged(0);
    }
}
