// Stand-in for the Huawei HMS push kit (not served by any registry): only the members this app calls.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * The push token of this app on this device: made from a random UUID the first time it is asked
 * for and kept in SharedPreferences until deleteToken.
 */
public class HmsInstanceId {
    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) throws ApiException {
        prefs.edit().remove("token").commit();
    }
}
