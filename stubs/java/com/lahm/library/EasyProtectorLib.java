// Stand-in for the EasyProtector SDK (not served by any registry): only the members this app calls.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Locale;

/** Simple device checks: emulator by Build fields, root by an su binary, Xposed by its bridge class. */
public final class EasyProtectorLib {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    private EasyProtectorLib() {
    }

    /** Robolectric's Build.FINGERPRINT is "robolectric", so a test run counts as an emulator. */
    public static boolean checkIsRunningInEmulator(Context context, @Nullable EmulatorCheckCallback callback) {
        String info = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT)
                .toLowerCase(Locale.ROOT);
        boolean emulator = info.startsWith("generic") || info.contains("robolectric")
                || info.contains("goldfish") || info.contains("ranchu") || info.contains("emulator")
                || info.contains("android sdk built for") || info.contains("|sdk_gphone")
                || info.contains("vbox86") || info.contains("genymotion");
        if (emulator && callback != null) {
            callback.findEmulator(info);
        }
        return emulator;
    }

    public static boolean checkIsRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsXposedExist() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
