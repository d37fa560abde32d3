/*
 * Keeps one shared map from plugin name to Provider, filled by register and emptied per name by
 * unregister. A dotted path splits into plugin, type and method. The plugin selects the Provider,
 * which receives the method, params and callback; type appears only in the failure message.
 * Failures reach the callback with code -1 and a null third argument, and nothing is reported when
 * the callback is null.
 */
package com.quaralia.plugin.router;

import android.content.Context;

import com.quaralia.core.net.SimpleCallBack;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes "plugin.provider.method" calls to the providers that plugins register.
 */
public class PluginRouter {
    public interface Provider {
        void route(Context context, String method, Map<String, String> params, SimpleCallBack<JsonObject> callback);
    }

    private static final PluginRouter INSTANCE = new PluginRouter();
    private final Map<String, Provider> providers = new HashMap<>();

    public static PluginRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same name again replaces its earlier Provider.
     */
    public void register(String plugin, Provider provider) {
        providers.put(plugin, provider);
    }

    public void unregister(String plugin) {
        providers.remove(plugin);
    }

    public boolean hasProvider(String plugin) {
        return providers.containsKey(plugin);
    }

    /**
     * @param path "plugin.provider.method"
     */
    public void route(Context context, String path, Map<String, String> params, SimpleCallBack<JsonObject> callback) {
        // For example, "a.b.c" gives three parts, while "a.b" or "a.b.c.d" gives a different count
        // and fails at once.
        String[] parts = path.split("\\.");
        if (parts.length != 3) {
            if (callback != null) callback.onFailure(-1, "wrong route: " + path, null);
            return;
        }
        route(context, parts[0], parts[1], parts[2], params, callback);
    }

    /**
     * An unknown plugin is answered at once with a failure.
     */
    public void route(Context context, String plugin, String type, String method, Map<String, String> params,
                      SimpleCallBack<JsonObject> callback) {
        Provider provider = providers.get(plugin);
        if (provider == null) {
            if (callback != null) callback.onFailure(-1, "route not found: " + plugin + "." + type + "." + method, null);
            return;
        }
        provider.route(context, method, params, callback);
    }
}
