package com.quaralia.core.db;

import com.quaralia.core.util.LocalKVUtil;

/**
 * The framework's configuration table: the same store as {@link LocalKVUtil}.
 */
public class FrmDbUtil {
    public static String getConfigValue(String key) {
        return LocalKVUtil.INSTANCE.getConfigValue(key);
    }

    public static void setConfigValue(String key, String value) {
        LocalKVUtil.INSTANCE.setConfigValue(key, value);
    }
}
