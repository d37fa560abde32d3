/*
 * Shared integer codes for EventBus messages, provider suffixes appended to saved push tokens, and
 * config keys.
 */
package com.quaralia.epointpush.util;

public class Constants {
    /**
     * 自定义消息类型
     */
    public static final int TYPE_MESSAGE_TRANSPARENT = 0x6001;
    /**
     * 通知栏消息到来
     */
    public static final int TYPE_MESSAGE_NORIFICATIONBAR_ARRIVE = 0x6002;
    /**
     * 通知栏消息点击
     */
    public static final int TYPE_MESSAGE_NORIFICATIONBAR_CLICK = 0x6003;
    /**
     * 获取pushToken
     */
    public static final int TYPE_MESSAGE_TOKEN_GET = 0x6004;


    /**
     * push名称
     */
    public static final String OS_XIAOMI = ";xiaomi";
    public static final String OS_MEIZU = ";meizu";
    /**
     * Suffixes are appended directly to a token, so a Huawei token "abc" is stored as
     * "abc;huawei".
     */
    public static final String OS_HUAWEI = ";huawei";
    public static final String OS_OPPO = ";oppo";
    public static final String OS_VIVO = ";vivo";

    /**
     * sp key
     */
    public static final String EPOINT_PUSH_TOKEN = "epointPushToken";
    public static final String EPOINT_PUSH_STATUS = "epointPushStatus";
    public static final String EPOINT_CHECK_TOKEN = "epointCheckToken";
}
