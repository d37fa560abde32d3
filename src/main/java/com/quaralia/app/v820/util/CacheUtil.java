package com.quaralia.app.v820.util;

import com.google.gson.JsonElement;
import com.quaralia.core.util.LocalKVUtil;

/**
 * Page caches in the local config store, under exactly their key (so they can also be read raw).
 */
public class CacheUtil {
    public static void writeCache(String key, String value) {
        LocalKVUtil.INSTANCE.setConfigValue(key, value);
    }

    public static void writeCache(String key, JsonElement value) {
        writeCache(key, value == null ? "" : value.toString());
    }

    /**
     * @param isAsync this store always writes in the background
     */
    public static void writeCache(String key, JsonElement value, boolean isAsync) {
        writeCache(key, value);
    }

    public static String readCache(String key) {
        return LocalKVUtil.INSTANCE.getConfigValue(key);
    }
}
