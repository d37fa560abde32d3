/*
 * Holds one shared instance with the MiPush credentials. init must run before register, getToken
 * or unRegister, which pass the stored context and keys to MiPushClient.
 */
package com.quaralia.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push: registration through the MiPush SDK.
 */
public class XiaoMiPush {
    private static XiaoMiPush instance;
    private Context context;
    private String appId;
    private String appKey;

    /**
     * Created on the first call and shared afterwards.
     */
    public static final XiaoMiPush getInsatance() {
        if (instance == null) {
            instance = new XiaoMiPush();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey) {
        // Keeps the application context, so the caller's activity is not held.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
    }

    public void register() {
        MiPushClient.registerPush(context, appId, appKey);
    }

    public String getToken() {
        return MiPushClient.getRegId(context);
    }

    public void unRegister() {
        MiPushClient.unregisterPush(context);
    }
}
