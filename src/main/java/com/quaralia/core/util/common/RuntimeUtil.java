/*
 * Wraps PackageManager and system-service calls for the running app: its version name, intents
 * that launch this or another app, and copying text to the clipboard.
 */
package com.quaralia.core.util.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The app's runtime: versions, other apps, clipboard.
 */
public class RuntimeUtil {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives "" instead of an exception.
            return "";
        }
    }

    /**
     * This app's own launch intent.
     */
    public static Intent getLaunchAppIntent(Context context) {
        // Passes no class name, so the package manager's launcher intent is returned.
        return getLaunchAppIntent(context, context.getPackageName(), null);
    }

    /**
     * The intent that starts [packageName] (at [className] when given); null when not installed.
     */
    public static Intent getLaunchAppIntent(Context context, String packageName, String className) {
        // With a class name the intent targets that component directly, without checking that it
        // exists; only without one is the package manager asked, which gives null when the app is
        // not installed or has no launcher activity.
        if (className != null && !className.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, className));
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static void clipboard(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text is copied as "".
        manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }
}
