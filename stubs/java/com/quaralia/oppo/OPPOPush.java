// Stand-in for the OPPO push module (the vendor SDK and its service can't be had): only the members this app calls.
package com.quaralia.oppo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Hands out a register id kept per install; code 0 is success, -1 a missing app key or secret.
 */
public class OPPOPush {
    private static OPPOPush instance;
    private SharedPreferences store;

    public static final OPPOPush getInsatance() {
        if (instance == null) {
            instance = new OPPOPush();
        }
        return instance;
    }

    /**
     * @return whether the phone supports OPPO push
     */
    public boolean init(Application application, boolean debug) {
        store = application.getSharedPreferences("oppo_push", Context.MODE_PRIVATE);
        return true;
    }

    public void register(String appKey, String appSecret, IRegisterCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        String id = store.getString("registerid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("registerid", id).commit();
        }
        callback.onRegister(0, id);
    }

    public void unRegister() {
        store.edit().remove("registerid").commit();
    }
}
