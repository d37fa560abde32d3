package com.quaralia.appboot.bean

/**
 * <总框架环境配置检测信息
 * <pre>
 * {
 *      "type": "", // 类型，Android、IOS或ALL
 *      "android": {
 *          "link": "", // 升级和线路切换时的下载地址
 *          "version": [], // 指定的Android端可以从任意老版本升级到总框架的版本(最新版本)
 *      }
 * }
 *
 */
class AppBootCheckBean(var type: String? = null, var android: AndroidBean? = null) {

    /**
     * Both fields are nullable, so keys absent from the JSON stay null. version lists the Android
     * versions that may upgrade straight to the latest.
     */
    data class AndroidBean(var link: String? = null, var version: List<String>? = null)

}
