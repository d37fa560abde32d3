package com.quaralia.message.model;

/**
 * The message centre's connection settings from the start parameters.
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
