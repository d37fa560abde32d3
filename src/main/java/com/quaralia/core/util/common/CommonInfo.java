package com.quaralia.core.util.common;

import com.quaralia.plugin.router.PluginRouter;

public class CommonInfo {
    private static final CommonInfo INSTANCE = new CommonInfo();

    public static CommonInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the app holds the plugin, that is, whether its provider is registered.
     */
    public boolean pluginEnable(String plugin) {
        return PluginRouter.getInstance().hasProvider(plugin);
    }
}
