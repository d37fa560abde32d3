package com.quaralia.app.util;

import com.quaralia.core.util.common.CommonInfo;

/**
 * The IM plugin the app holds (ccim, else rongy), through which links are shared and other clients log in.
 */
public class IMAuthUtil {
    private static final IMAuthUtil INSTANCE = new IMAuthUtil();
    private static final String[] IM_PLUGINS = {"ccim", "rongy"};

    public static IMAuthUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the IM plugin held, or null when there is none.
     */
    public String getImPluginName() {
        for (String plugin : IM_PLUGINS) {
            if (CommonInfo.getInstance().pluginEnable(plugin)) return plugin;
        }
        return null;
    }

    /**
     * Whether the app holds an IM plugin.
     */
    public boolean isIMAuth() {
        return getImPluginName() != null;
    }

    /**
     * Whether another client's login (a scanned login code) goes to the IM plugin: only when there is one.
     */
    public boolean enableMulti() {
        return isIMAuth();
    }
}
