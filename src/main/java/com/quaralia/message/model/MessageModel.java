package com.quaralia.message.model;

import android.text.TextUtils;

import com.quaralia.message.MessageProvider;
import com.quaralia.plugin.router.PluginRouter;

/**
 * The message centre's connection settings from the start parameters; the message plugin (its
 * provider) is there while they name a REST URL.
 */
public class MessageModel {
    private static final MessageModel INSTANCE = new MessageModel();
    private String channelId = "";
    private String restUrl = "";
    private String mqttUri = "";

    public static MessageModel getInstance() {
        return INSTANCE;
    }

    public void initConfig(String channelId, String restUrl, String mqttUri) {
        this.channelId = channelId;
        this.restUrl = restUrl;
        this.mqttUri = mqttUri;
        if (TextUtils.isEmpty(restUrl)) {
            PluginRouter.getInstance().unregister("message");
        } else {
            PluginRouter.getInstance().register("message", new MessageProvider());
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public String getMqttUri() {
        return mqttUri;
    }
}
