/*
 * Sends each kind of open request to the right launcher: app entrances, notices, QR scan results,
 * plain URLs, applets and H5 pages, Android routes, and other apps reached by scheme URL. Applet
 * and H5 work goes to the delegator held in openAppletProvider. Android pages go through a plugin
 * URI, a PageRouter route or a class name found by reflection. Other apps get an ACTION_VIEW
 * intent whose query carries the extras, and when an appkey is given an auth code is fetched first
 * and merged in by dealExtraMap. getContext turns a LifecycleOwner into the Context used to start
 * activities.
 */
package com.quaralia.workplatform.util

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.quaralia.app.R
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.Entrance
import com.quaralia.app.util.IMAuthUtil
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.ToastUtil
import com.quaralia.ec.ECHelper
import com.quaralia.ejs.plugin.OpenNewPageAction
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.Postcard
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workplatform.delegators.IWplOpenAppletDelegator
import com.quaralia.workplatform.helper.WplAuthHelper
import com.quaralia.workplatform.helper.WplNoticeHelper
import com.quaralia.workplatform.service.provider.IWplDelegatorServiceProvider
import com.quaralia.workplatform.service.provider.IWplPageJumpServiceProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.HashMap

object WplOpenUtil {

    /**
     * Resolved once, when the object is first used, and shared by every method here that opens
     * applets, H5 pages or URLs.
     */
    val openAppletProvider: IWplOpenAppletDelegator =
        EpointServiceLoader.get(IWplDelegatorServiceProvider::class.java)
            .providerAppletDelegator()

    /**
     * 创建授权方小程序的Fragment容器, 可以使其用于Fragment切换嵌套场景
     */
    fun getAppletFragment(pageUrl: String, tabGuid: String = ""): Fragment {
        return openAppletProvider.getAppletFragment(pageUrl, tabGuid)
    }

    /**
     * 创建授权方h5的Fragment容器, 可以使其用于Fragment切换嵌套场景
     */
    fun getH5Fragment(pageUrl: String, applicationguid: String = ""): Fragment {
        return openAppletProvider.getH5Fragment(pageUrl, applicationguid)
    }

    /**
     * 打开应用
     */
    @JvmOverloads
    fun openEntrance(
        lifecycleOwner: LifecycleOwner,
        entrance: Entrance,
        extraMap: Map<String, Any>? = null
    ) {
        // The checks run in order H5, EP H5, Android, and the first entrance type present wins. If
        // none is present, or the chosen getter returns null, nothing opens and no later type is
        // tried.
        if (entrance.hasH5Entrance()) {
            entrance.getH5Entrance()?.let { h5Page ->
                val extraMap = if (entrance is ApplicationBean) {
                    entrance.getParams()
                } else null
                openH5Application(lifecycleOwner, h5Page, entrance.getGuid(), extraMap)
            }
        } else if (entrance.hasEPH5Entrance()) {
            // Of the three branches, only this one forwards the caller's extraMap unchanged.
            entrance.getEPH5Entrance()?.let { applet ->
                openAppletProvider.openApplet(lifecycleOwner, applet, extraMap)
            }
        } else if (entrance.hasAndroidEntrance()) {
            val extraMap = if (entrance is ApplicationBean) {
                entrance.getParams()
            } else null
            // openAndroidPage then decides between a plugin URI, a route, a scheme URL or a class
            // name, based on the string's form.
            entrance.getAndroidEntrance()?.let { activity ->
                openAndroidPage(getContext(lifecycleOwner), activity, extraMap)
            }
        }
    }

    /**
     * 打开消息
     */
    fun openNotice(
        lifecycleOwner: LifecycleOwner,
        url: String?,
        androidEnter: String?,
        urltype: String?,
        params: JsonArray?
    ) {
        // With both targets empty there is nothing to open. This also guarantees that androidEnter
        // is non-empty whenever url is empty.
        if (url.isNullOrEmpty() && androidEnter.isNullOrEmpty()) {
            return;
        }
        // The tag is set before dispatch, so it is recorded even when no branch below opens
        // anything.
        WplNoticeHelper.setPageUrlTag(url)
        if (!url.isNullOrEmpty()) {
            // Precedence for a non-empty url: applet URL, then urltype "custom", then a non-empty
            // androidEnter class, then any valid URL. A url that matches none of these opens
            // nothing.
            if (ECHelper.isApplet(url)) {
                openAppletProvider.openApplet(lifecycleOwner, url)
            } else if (TextUtils.equals("custom", urltype)) {
                openAppletProvider.openApplet(lifecycleOwner, url)
            } else if (!TextUtils.isEmpty(androidEnter)) {
                try {
                    // Class.forName throws ClassNotFoundException for an unknown name, and only
                    // that is caught. NEW_TASK is added because the start happens from the
                    // Application context, not from an Activity.
                    val c = Class.forName(androidEnter)
                    val intent = Intent(EpointUtil.getApplication(), c)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("noticeTag", "1")
                    // Each element must be a JSON object with string "name" and "value". Each pair
                    // becomes a string extra next to noticeTag "1".
                    params?.forEach {
                        intent.putExtra(
                            it.asJsonObject.get("name").asString,
                            it.asJsonObject.get("value").asString
                        )
                    }
                    EpointUtil.getApplication().startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            } else if (URLUtil.isValidUrl(url)) {
                openAppletProvider.openApplet(lifecycleOwner, url)
            }
        } else {
            // Reached only when url is empty, so the early return ensures androidEnter holds a
            // class name here.
            try {
                val c = Class.forName(androidEnter)
                val intent = Intent(EpointUtil.getApplication(), c)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("noticeTag", "1")
                params?.forEach {
                    intent.putExtra(
                        it.asJsonObject.get("name").asString,
                        it.asJsonObject.get("value").asString
                    )
                }
                EpointUtil.getApplication().startActivity(intent)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 从其他客户端打开
     * @param lifecycleOwner 参与跳转的页面
     * @param router 路由
     * @param entranceType 跳转方式
     */
    fun fromOtherClientOpen(
        lifecycleOwner: LifecycleOwner,
        router: String,
        entranceType: String
    ) {
        // Any entranceType other than "0" to "4" does nothing.
        when (entranceType) {
            // H5产品
            "0" -> {
                openH5Page(lifecycleOwner, router)
            }
            // 小程序(H5) || 小程序
            "1", "2" -> {
                openAppletProvider.openApplet(lifecycleOwner, router)
            }
            // Android路由页面
            "3", "4" -> {
                // This calls the router directly, so a class name or a scheme URL given as router
                // is not handled the way openAndroidPage would handle it.
                openAndroidPageRouter(getContext(lifecycleOwner), router)
            }
        }
    }

    /**
     * 跳转二维码扫描结果
     */
    fun openScanResult(lifecycleOwner: LifecycleOwner, result: String){
        // A blank scan result only shows the recognition error toast.
        if (result.isBlank()) {
            ToastUtil.toastShort(
                EpointUtil.getApplication().getString(
                    R.string.wpl_recognize_qrcode_error
                )
            )
            return
        }
        val uri = Uri.parse(result)
        // 调试版二维码(获取卡片页面)兼容处理
        if (ECHelper.isApplet(result) && uri.isHierarchical) {
            val authority = uri.authority
            if (null != authority && authority.endsWith(".debug")) {
                val type = uri.getQueryParameter("type")
                if ("card" == type) {
                    val map = HashMap<String, String>()
                    map["pageurl"] = result
                    PluginRouter.getInstance().route(
                        getContext(lifecycleOwner),
                        "ejs.provider.openNewPage",
                        map,
                        object : SimpleCallBack<JsonObject?> {
                            override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {}
                            override fun onResponse(jsonObject: JsonObject?) {}
                        })
                    return
                }
            }
        }
        // When multi-client login is enabled, the IM plugin gets the first chance to handle the
        // code. The applet opener runs only from its onFailure callback, so a successful route
        // opens nothing else.
        if (IMAuthUtil.getInstance().enableMulti()) {
            val map = HashMap<String, String>()
            map["method"] = "goOtherClientLogin"
            map["qrcoderesult"] = result
            PluginRouter.getInstance().route(
                getContext(lifecycleOwner),
                IMAuthUtil.getInstance().imPluginName,
                "provider",
                "openNewPage",
                map,
                object : SimpleCallBack<JsonObject?> {
                    override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                        openAppletProvider.openApplet(lifecycleOwner, result, true)
                    }
                    override fun onResponse(jsonObject: JsonObject?) {}
                })
        } else {
            // isCurrentTask is true for every scan result that reaches the applet opener.
            openAppletProvider.openApplet(lifecycleOwner, result, true)
        }
    }

    /**
     * 打开地址
     */
    fun openUrl(lifecycleOwner: LifecycleOwner, url: String) {
        openAppletProvider.openUrl(lifecycleOwner, url)
    }

    /**
     * 打开h5应用
     */
    fun openH5Application(
        lifecycleOwner: LifecycleOwner,
        pageUrl: String,
        applicationGuid: String?,
        extraMap: Map<String, Any>? = null
    ) {
        // A null applicationGuid is passed on as "".
        openAppletProvider.openH5Application(lifecycleOwner, pageUrl, extraMap, applicationGuid ?: "")
    }

    /**
     * 打开h5页面
     */
    fun openH5Page(lifecycleOwner: LifecycleOwner, pageUrl: String) {
        // Same as the search variant with isSearch false, so the extra map stays empty.
        openH5Page(lifecycleOwner, pageUrl, false)
    }

    /**
     * 打开h5页面
     */
    fun openH5Page(lifecycleOwner: LifecycleOwner, pageUrl: String, isSearch: Boolean) {
        // The map is empty unless isSearch is true, in which case pageStyle "2" is sent.
        val extraMap = mutableMapOf<String, String>().apply {
            if (isSearch) {
                this["pageStyle"] = "2"
            }
        }
        openAppletProvider.openH5Page(lifecycleOwner, pageUrl, extraMap)
    }

    /**
     * 打开小程序
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String){
        openAppletProvider.openApplet(lifecycleOwner, url)
    }

    /**
     * 打开小程序/H5
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String, isCurrentTask: Boolean) {
        openAppletProvider.openApplet(lifecycleOwner, url, isCurrentTask)
    }

    /**
     * 打开小程序/H5的某页面
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isCurrentTask: Boolean) {
        openAppletProvider.openApplet(lifecycleOwner, url, path, uriExtraData, isCurrentTask)
    }

    /**
     * 跳转appId, 直接使用appId打开小程序
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, isCurrentTask: Boolean) {
        openAppletProvider.openAppletWithAppId(lifecycleOwner, appId, isCurrentTask)
    }

    /**
     * 跳转appId, 直接使用appId打开小程序
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, path: String) {
        openAppletProvider.openApplet(lifecycleOwner, "h5://${appId}", path, "", false)
    }

    /**
     * 跳转appId, 直接使用appId打开小程序
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, path: String, uriExtraData: String, isCurrentTask: Boolean) {
        openAppletProvider.openApplet(lifecycleOwner, "h5://${appId}", path, uriExtraData, isCurrentTask)
    }

    /**
     * 跳转appId, 直接使用appId打开小程序
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String, isCurrentTask: Boolean) {
        openAppletProvider.openAppletWithAppId(lifecycleOwner, appId, uriExtraData, isCurrentTask)
    }

    /**
     * 根据安卓路由打开界面
     * 兼容本地activity路由
     */
    fun openAndroidPage(
        context: Context,
        router: String,
        extraMap: Map<String, Any>? = null
    ) {
        // A plugin URI that openPluginUri handles ends the call. Otherwise "/" means a PageRouter
        // route, "://" means another app's scheme, and anything else is treated as an Activity
        // class name.
        if (OpenNewPageAction.openPluginUri(context, router, null)) return
        if (router.startsWith("/")) {
            openAndroidPageRouter(context, router, extraMap)
        } else if (router.contains("://")) {
            openOtherClient(context, router, extraMap)
        } else {
            // 打开本地页面(router为类名)
            try {
                // In this branch extraMap is not passed to the started Activity.
                val c = Class.forName(router)
                context.startActivity(Intent(context, c))
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开其他客户端页面
     * @param schemeUrl
     * @param extraMap 不包含授权码
     */
    fun openOtherClient(context: Context, schemeUrl: String, extraMap: Map<String, Any>?) {
        // clientId is set only when "appkey" holds a String. Values of any other type leave it
        // empty and skip the auth flow.
        var clientId = ""
        if (extraMap != null) {
            if (extraMap.containsKey("appkey")) {
                if (extraMap["appkey"] is String) {
                    clientId = extraMap["appkey"].toString()
                }
            }
        }
        if (!TextUtils.isEmpty(clientId)) {
            val iProvider =
                EpointServiceLoader.get(IWplPageJumpServiceProvider::class.java)
            // When loginFilter returns true for the process owner, the open stops here.
            if (iProvider.loginFilter(ProcessLifecycleOwner.get())) return
            // The URL opens only inside the success callback, after dealExtraMap has added
            // authcode. If the auth code fails, only a toast is shown.
            getAuthCode(clientId, true) { authCode ->
                openSchemeUrl(schemeUrl, dealExtraMap(schemeUrl, authCode, extraMap))
            }
        } else {
            // Without an appkey the extras go straight into the query string, with no auth code.
            openSchemeUrl(schemeUrl, extraMap)
        }
    }

    /**
     * 打开安卓路由
     * @router 路由
     */
    @JvmOverloads
    fun openAndroidPageRouter(
        context: Context,
        router: String,
        extraMap: Map<String, Any>? = null
    ) {
        // Fragment routes cannot be navigated to directly, so they ride on the proxy activity
        // route. Example: "/fragment/x" builds "/activity/proxyfragment" with fragmentRouter
        // "/fragment/x". The prefix test also matches any route beginning "/fragment".
        var postCard =
            if (router.startsWith("/fragment")) {
                // 如果是Fragment路由则需要调用代理路由来实现跳转
                PageRouter.getsInstance().build("/activity/proxyfragment")
                    .withString("fragmentRouter", router)
            } else {
                PageRouter.getsInstance().build(router)
            }

        // Each value is attached by runtime type through postcardWithParams. Null and unsupported
        // types add nothing.
        extraMap?.keys?.forEach { key ->
            val value = extraMap[key]
            postCard = postCard.postcardWithParams(key, value)
        }
        postCard.withTarget(context).navigation()
    }

    /**
     * 打开其他客户端url
     * @param schemeUrl
     * @param extraMap 不包含授权码
     */
    fun openSchemeUrl(schemeUrl: String, extraMap: Map<String, Any>?) {
        var urlTemp = schemeUrl
        extraMap?.let {
            if (!urlTemp.contains("?")) {
                urlTemp += "?"
            }
            extraMap.keys.forEach { key ->
                if (urlTemp.endsWith("?")) {
                    urlTemp += "$key=${Uri.encode(extraMap[key].toString())}"
                } else {
                    urlTemp += "&$key=${Uri.encode(extraMap[key].toString())}"
                }
            }
        }
        return openSchemeUrl(urlTemp)
    }

    /**
     * 打开其他客户端url
     * @param schemeUrl
     */
    fun openSchemeUrl(schemeUrl: String) {
        // A null context makes the next overload start from the Application with NEW_TASK.
        openSchemeUrl(null, schemeUrl)
    }

    /**
     * 打开其他客户端url
     * @param schemeUrl
     */
    fun openSchemeUrl(context: Context?, schemeUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl))
        // NEW_TASK is required when starting an Activity from a non-Activity context, which
        // includes the Application fallback used below.
        if (context == null || context is Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When no installed activity resolves the intent, a "not installed" toast is shown instead
        // of starting it.
        if (checkUrlScheme(intent)) {
            (context ?: EpointUtil.getApplication()).startActivity(intent)
        } else {
            ToastUtil.toastShort(
                EpointUtil.getApplication().getString(R.string.wpl_warn_app_not_exist)
            )
        }
    }

    /**
     * 获取启动Activity需要的Context
     * @param lifecycleOwner 生命周期的持有者
     * @return
     */
    fun getContext(lifecycleOwner: LifecycleOwner): Context = when (lifecycleOwner) {
        is Fragment -> {
            // A fragment that is not attached has no context, so the Application is used.
            lifecycleOwner.context ?: EpointUtil.getApplication()
        }
        is Activity -> {
            lifecycleOwner
        }
        is Service -> {
            lifecycleOwner
        }
        is View -> lifecycleOwner.context
        else -> EpointUtil.getApplication()
    }

    /**
     * 检测urlScheme是否能正确调用外部程序
     * @param intent
     * @return
     */
    private fun checkUrlScheme(intent: Intent): Boolean {
        // An empty result from queryIntentActivities means nothing can handle the intent.
        val activities: List<*> = EpointUtil.getApplication()
            .getPackageManager().queryIntentActivities(intent, 0)
        return activities.isNotEmpty()
    }

    /**
     * 处理extraMap
     * @param schemeUrl
     * @param authCode
     * @param extraMap
     * @return
     */
    internal fun dealExtraMap(schemeUrl: String, authCode: String, extraMap: Map<String, Any>?): MutableMap<String, Any> {
        // Keys are applied in order: authcode, then userguid for the autologin path, then the
        // caller's map. Caller keys therefore win, e.g. an extraMap holding "authcode" replaces
        // the fetched code.
        val newMap = mutableMapOf<String, Any>()
        newMap["authcode"] = authCode

        val uri: Uri = Uri.parse(schemeUrl)
        // A URI with no path becomes the string "null", which never equals the autologin path.
        val urlPath: String = uri.path.toString()

        if ("/action/autologin" == urlPath) {
            val iProvider = EpointServiceLoader.get(ICommonInfoProvider::class.java)
            val userGuid = iProvider.userInfo["userguid"]
            newMap["userguid"] = userGuid
        }

        extraMap?.apply { newMap.putAll(extraMap) }

        return newMap
    }

    /**
     * 获取授权码
     * @param clientId
     * @param isNeedOpenAuthPage
     * @param success
     */
    internal fun getAuthCode(clientId: String, isNeedOpenAuthPage: Boolean, success: (String) -> Unit) {
        // Result code 1 delivers the auth code. Code 400 opens the auth page with scope "userinfo"
        // only when isNeedOpenAuthPage is true. Any other case shows the server message, or a
        // default, as a toast.
        WplAuthHelper.requestUserAuthCode(clientId) {
            when {
                it.code == 1 -> {
                    return@requestUserAuthCode success(it.authCode.toString())
                }
                it.code == 400 && isNeedOpenAuthPage -> {
                    // The retry passes false, so a second 400 leads to the error toast rather than
                    // another auth page, and the retries stop there.
                    return@requestUserAuthCode WplAuthHelper.openAppletAuthPage(ProcessLifecycleOwner.get(), clientId, "userinfo") {
                        // 授权页返回后重新获取授权码
                        getAuthCode(clientId, false, success)
                    }
                }
                else -> {
                    ToastUtil.toastShort(
                        it.getErrorMsg() ?: EpointUtil.getApplication().getString(R.string.wpl_warn_auth_error)
                    )
                }
            }
        }
    }

    /**
     * Picks the typed Postcard setter that matches the value's runtime type. Any Array is passed
     * as a String array, and values of other types, including null and lists, return the postcard
     * unchanged.
     */
    private fun Postcard.postcardWithParams(key: String, value: Any?): Postcard {
        var postCard = this
        when (value) {
            is Int -> postCard = postCard.withInt(key, value)
            is Byte -> postCard = postCard.withByte(key, value)
            is Short -> postCard = postCard.withShort(key, value)
            is Long -> postCard = postCard.withLong(key, value)
            is Float -> postCard = postCard.withFloat(key, value)
            is Double -> postCard = postCard.withDouble(key, value)
            is Boolean -> postCard = postCard.withBoolean(key, value)
            is String -> postCard = postCard.withString(key, value)
            is Char -> postCard = postCard.withChar(key, value)
            is IntArray -> postCard = postCard.withIntArray(key, value)
            is ByteArray -> postCard = postCard.withByteArray(key, value)
            is ShortArray -> postCard = postCard.withShortArray(key, value)
            is LongArray -> postCard = postCard.withLongArray(key, value)
            is FloatArray -> postCard = postCard.withFloatArray(key, value)
            is DoubleArray -> postCard = postCard.withDoubleArray(key, value)
            is BooleanArray -> postCard = postCard.withBooleanArray(key, value)
            is CharArray -> postCard = postCard.withCharArray(key, value)
            is Array<*> -> postCard = postCard.withStringArray(key, value as Array<String?>?)
            is ArrayList<*> -> {}
        }
        return postCard
    }
}
