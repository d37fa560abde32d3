/*
 * Exposes bridge methods that each take a LifecycleOwner, an optional JsonObject of parameters and
 * an optional callback. Each method reads string fields from params and forwards them, with the
 * owner's host Activity, to CommUtils or to BJCASynergySignatureApi. Only the signature method
 * reports back through the callback; the other methods accept it but never call it. The private
 * extension at the end resolves the Activity, which can be null.
 */
package com.quaralia.workarea.ejsapi

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import cn.org.bjca.signet.mobile.android.synergysignature.api.BJCASynergySignatureApi

import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.workarea.utils.CommUtils
import com.google.gson.JsonObject

class XYEjsApi : IECApi {

    /**
     * 打开微信小程序
     * userName: "gh_000000000000",
     * path: "/pages/index/index",     //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
     * miniprogramType: 0,
     */
    fun openWechatMiniprogram(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing params object or a missing key gives null for that field instead of throwing.
        val userName = params?.get("userName")?.asString
        val path = params?.get("path")?.asString
        // The value is read as a string, so a JSON number 0, as in the example above, arrives as
        // "0".
        val miniprogramType = params?.get("miniprogramType")?.asString
        CommUtils.openWechatMiniprogram(lifecycleOwner.activity, userName, path, miniprogramType)
    }

    /**
     * 启动百度地图
     * endName: "北京市",
     * latitude: "39.945",
     * longitude: "116.404"
     */
    fun startBaiduMapNavi(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The coordinates stay strings as given, for example "39.945"; no parsing or range check
        // happens here.
        val endName = params?.get("endName")?.asString
        val latitude = params?.get("latitude")?.asString
        val longitude = params?.get("longitude")?.asString
        CommUtils.startBaiduMapNavi(lifecycleOwner.activity, endName, latitude, longitude)
    }

    /**
     * 启动高德地图导航
     * endName: "北京市",
     * latitude: "39.945",
     * longitude: "116.404",
     */
    fun startGaoDeMapNavi(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The field names and handling match startBaiduMapNavi; only the CommUtils target differs.
        val endName = params?.get("endName")?.asString
        val latitude = params?.get("latitude")?.asString
        val longitude = params?.get("longitude")?.asString
        CommUtils.startGaoDeMapNavi(lifecycleOwner.activity, endName, latitude, longitude)
    }

    /**
     * 启动腾讯地图导航
     * endName: "北京市",
     * latitude: "39.945",
     * longitude: "116.404"
     */
    fun startTencentMapNavi(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The fields are read the same way as for the other map methods, and any absent value is
        // passed on as null.
        val endName = params?.get("endName")?.asString
        val latitude = params?.get("latitude")?.asString
        val longitude = params?.get("longitude")?.asString
        CommUtils.startTencentMapNavi(lifecycleOwner.activity, endName, latitude, longitude)
    }

    /**
     * 云签平台密钥签章
     */
    fun XYBJCASynergySignatureApi(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The signing result comes back asynchronously and is wrapped as {"result": result} before
        // it is passed to the callback, if one was given.
        val url = params?.get("url")?.asString
        val appId = params?.get("appId")?.asString
        val method = params?.get("method")?.asString
        // parameters is forwarded as one string, so params must hold it as a JSON string value
        // rather than as a nested object.
        val parameters = params?.get("parameters")?.asString
        //云签平台密钥签章
        BJCASynergySignatureApi.signetDispatch(lifecycleOwner.activity, url, appId, method, parameters) { result ->
            callback?.invokeSuccess(JsonObject().apply { addProperty("result", result) })
        }
    }

    /**
     * Inside the Fragment branch, activity resolves to the Fragment's own member, which is null
     * while the Fragment is detached, rather than to this extension. An owner that is neither a
     * Fragment nor an Activity gives null.
     */
    private val LifecycleOwner.activity: Activity?
        get() = when (this) {
            is Fragment -> activity
            is Activity -> this
            else -> null
        }
}
