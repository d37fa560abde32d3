/*
 * Classifies the phone by comparing Build.MANUFACTURER and Build.BRAND, ignoring case, against
 * fixed lists of maker names. MIUI is detected by reading a system property through reflection.
 */
package com.quaralia.epointpush.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which vendor's push service the phone has, from its maker.
 */
public class DeviceTypeUtil {
    private static boolean makerIs(String... names) {
        for (String name : names) {
            // The comparison is on the whole string, not a substring: a brand of "HONOR" matches,
            // but "honor-x" would not. A match in either field is enough.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    public static boolean isHuawei() {
        return makerIs("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return makerIs("xiaomi", "redmi");
    }

    public static boolean isMeizu() {
        return makerIs("meizu");
    }

    public static boolean isOppo() {
        return makerIs("oppo", "oneplus", "realme");
    }

    public static boolean isVivo() {
        return makerIs("vivo", "iqoo");
    }

    /**
     * Whether the system is MIUI: it sets ro.miui.ui.version.name.
     */
    public static boolean isMIUI() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // Any reflection failure, including a null property value failing on isEmpty, ends in
            // the catch and gives false.
            return !((String) get.invoke(null, "ro.miui.ui.version.name")).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
