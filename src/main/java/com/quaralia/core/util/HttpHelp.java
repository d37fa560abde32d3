package com.quaralia.core.util;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.quaralia.core.net.OkHttpUtil;
import com.google.gson.JsonObject;

/**
 * Header values that identify the user and the device to the platform.
 */
public class HttpHelp {
    /**
     * The saved token JSON, or "" when not logged in.
     */
    public static String obtainUserTokenInfo() {
        return LocalKVUtil.INSTANCE.getConfigValue(OkHttpUtil.KEY_TOKEN);
    }

    /**
     * The app and device, as one JSON line of ASCII text.
     */
    public static String obtainMobileFrameInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("platform", "android");
        info.addProperty("osversion", Build.VERSION.RELEASE);
        info.addProperty("model", Build.MODEL);
        try {
            PackageInfo pi = EpointUtil.getApplication().getPackageManager()
                    .getPackageInfo(EpointUtil.getApplication().getPackageName(), 0);
            info.addProperty("appversion", pi.versionName);
        } catch (Exception ignored) {
        }
        return info.toString().replaceAll("[^\\x20-\\x7e]", "?");
    }
}
