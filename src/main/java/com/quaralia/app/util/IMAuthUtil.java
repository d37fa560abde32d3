package com.quaralia.app.util;

import com.quaralia.core.util.common.CommonInfo;

/**
 * The instant-messaging plugin the app holds, if any: "ccim" or "rongy".
 */
public class IMAuthUtil {
    private static final IMAuthUtil INSTANCE = new IMAuthUtil();

    public static IMAuthUtil getInstance() {
        return INSTANCE;
    }

    public String getImPluginName() {
        for (String plugin : new String[]{"ccim", "rongy"}) {
            if (CommonInfo.getInstance().pluginEnable(plugin)) {
                return plugin;
            }
        }
        return "";
    }

    /**
     * Whether an IM plugin is there to share to and to log in other clients.
     */
    public boolean isIMAuth() {
        return !getImPluginName().isEmpty();
    }

    /**
     * Whether a scanned code may log in another client through the IM plugin.
     */
    public boolean enableMulti() {
        return isIMAuth();
    }
}
