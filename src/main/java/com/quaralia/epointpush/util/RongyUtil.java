/*
 * Forwards push data to the rongy plugin on "rongy.provider.localOperation", and only when
 * CommonInfo reports that plugin enabled. Both callbacks are empty, so responses and failures are
 * dropped. Unlike CCIMUtil, there is no fallback path.
 */
package com.quaralia.epointpush.util;

import android.content.Context;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

//rongy插件存在，base直接调用
public class RongyUtil {
    /**
     * HuaWeiService passes the bare token here, without the ";huawei" suffix that it saves in
     * config.
     */
    public static void setPushToken(Context context, String token) {
        if (CommonInfo.getInstance().pluginEnable("rongy")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "setPushToken");
            map.put("token", token);
            PluginRouter.getInstance().route(context, "rongy.provider.localOperation", map, new SimpleCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorBean) {

                }
            });
        }
    }

    /**
     * Builds a three-entry request naming the method, the notification type and the message
     * content. HuaWeiService calls this with type "3" and the raw push data string.
     */
    public static void dealNotification(Context context, String notificationtype, String messagecontent) {
        if (CommonInfo.getInstance().pluginEnable("rongy")) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "dealNotificationMessag");
            map.put("notificationtype", notificationtype);
            map.put("mesagecontent", messagecontent);
            PluginRouter.getInstance().route(context, "rongy.provider.localOperation", map, new SimpleCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorBean) {

                }
            });
        }
    }
}
