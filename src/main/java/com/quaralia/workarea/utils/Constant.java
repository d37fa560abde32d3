/*
 * Holds the WeChat app id that openWechatMiniprogram passes to WXAPIFactory.
 */
package com.quaralia.workarea.utils;

public class Constant {

    public static final String WX_OPEN_ID = "YOUR_WX_APP_ID";


}
