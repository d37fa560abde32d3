// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.common.CustomTypeModuleFactory;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine without a JS runtime: it keeps the init config and the registered modules and
 * components. A module registered with an instance id serves only that WXSDKInstance.
 */
public class WXSDKEngine {
    private static final Map<String, CustomTypeModuleFactory<?>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new ConcurrentHashMap<>();
    static volatile InitConfig sConfig;

    /** A module the engine destroys with its instance. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        sConfig = config;
    }

    /** Restarting the (absent) JS framework ends, as in Weex, with the local "js_framework_reload" broadcast. */
    public static void reload(Context context, boolean remoteDebug) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("js_framework_reload"));
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || type.isEmpty() || clazz == null) {
            throw new WXException("component type and class are required");
        }
        COMPONENTS.put(type, clazz);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return COMPONENTS.get(type);
    }

    public static void registerModule(String name, CustomTypeModuleFactory<?> factory, boolean global) throws WXException {
        if (name == null || name.isEmpty() || factory == null) {
            throw new WXException("module name and factory are required");
        }
        MODULES.put(key(name, factory.getInstanceId()), factory);
    }

    public static void unregisterModule(String name, String instanceId, boolean global) {
        MODULES.remove(key(name, instanceId));
    }

    /** The factory of the module for this instance, else the one registered for every instance. */
    static CustomTypeModuleFactory<?> findModule(String name, String instanceId) {
        CustomTypeModuleFactory<?> factory = MODULES.get(key(name, instanceId));
        return factory != null ? factory : MODULES.get(key(name, null));
    }

    private static String key(String name, String instanceId) {
        return name + "#" + instanceId;
    }
}
