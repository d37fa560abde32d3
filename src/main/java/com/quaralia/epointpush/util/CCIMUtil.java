/*
 * Passes push state to the ccim plugin through PluginRouter, but only when CommonInfo reports that
 * plugin enabled. Each request goes to "ccim.provider.localOperation" with a "method" entry. If
 * routing fails, the code falls back to reflective calls into the plugin's own classes. Reflection
 * errors are printed and swallowed, so callers never see an exception from them.
 */
package com.quaralia.epointpush.util;

import android.content.Context;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

//ccim插件存在，base直接调用
public class CCIMUtil {
    public static void setPushToken(Context context, String token) {
        if (CommonInfo.getInstance().pluginEnable("ccim")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "setPushToken");
            map.put("token", token);
            PluginRouter.getInstance().route(context, "ccim.provider.localOperation", map, new SimpleCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorBean) {
                    // Routing failed, so the value is written through reflection instead of
                    // through the plugin provider.
                    setCCIMToken(context, token);
                }
            });
        }
    }

    /**
     * callBack fires only on a response that has an "imei" key, or on failure with the reflective
     * value, which may be "". It is never called when the plugin is disabled or the response lacks
     * "imei".
     */
    public static void getImei(Context context, final SimpleCallBack<String> callBack) {
        if (CommonInfo.getInstance().pluginEnable("ccim")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getImei");
            PluginRouter.getInstance().route(context, "ccim.provider.localOperation", map, new SimpleCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    if (callBack != null && jsonObject != null && jsonObject.has("imei")) {
                        callBack.onResponse(jsonObject.get("imei").getAsString());
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorBean) {
                    if (callBack != null) {
                        callBack.onResponse(getImei(context));
                    }
                }
            });
        }
    }

    /**
     * The stored value depends on the brand: Huawei devices store the given token, and Xiaomi and
     * Meizu devices store the IMEI instead. Any other brand stores nothing.
     */
    private static void setCCIMToken(Context context, String token) {
        if (DeviceTypeUtil.isHuawei()) {
            setToken(token);
        } else if (DeviceTypeUtil.isXiaomi()) {
            setToken(getImei(context));
        } else if (DeviceTypeUtil.isMeizu()) {
            setToken(getImei(context));
        }
    }

    private static void setToken(String token) {
        try {
            Class<?> pushTokenManager = Class.forName("com.kook.libs.utils.sys.PushTokenManager");
            Method setToken = pushTokenManager.getDeclaredMethod("setToken", String.class);
            // The target method is static, so invoke receives a null receiver.
            setToken.invoke(null, new Object[]{token});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the toString of the reflective call's result, or "" when the class or method is
     * missing or the call throws a checked reflection exception.
     */
    private static String getImei(Context context) {
        try {
            Class<?> telephonyUtil = Class.forName("com.kook.libs.utils.TelephonyUtil");
            Method getImei = telephonyUtil.getDeclaredMethod("getImei", Context.class);
            Object imei = getImei.invoke(null, new Object[]{context});
            return imei.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }
}
