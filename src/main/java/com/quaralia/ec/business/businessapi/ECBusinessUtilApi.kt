/*
 * Adds util-namespace bridge calls on top of the base util API. `getPreviewUrl` copies preview
 * addresses from the provider's user info. `invokePluginApi` flattens JSON params into a string
 * map, registers the callback under a request code, and routes through `PluginRouter`. `goSearch`
 * rewrites its params into an `openLocal` request and passes it to the "page" wrapper of an
 * `ECWebFragment`. The provider is looked up once per instance, and the callback pool is
 * inherited.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.common.StringUtil
import com.quaralia.ec.api.ECAppletUtilApi
import com.quaralia.ec.business.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject

import java.util.HashMap

/**
 * 跨应用方法调用相关方法API，基于工作流业务对跨应用调用进行扩展
 * APP类型的模板页面，可以使用该API继承本系统API
 * 示例如下：
 *
 *
 *
 *
 * class MyUtilApi : ECBusinessUtilApi() {
 *
 * **@IECWrapperAnnotation**(namespace = "util", value = ["utilTest"])
 * fun utilTest(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ECJsCallback?) {
 * ToastUtil.toast(lifecycleOwner.requireContext(),"Test supported")
 * }
 *
 * }
 *
 *
 *
 *
 */
open class ECBusinessUtilApi : ECAppletUtilApi() {


    /**
     * A null provider makes `getPreviewUrl` fail.
     */
    private val commonInfoProvider: ICommonInfoProvider? =
        EpointServiceLoader.getNullable(ICommonInfoProvider::class.java)


    /**
     * 获取预览系统的URL
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge'
     * bridge.invoke('util', 'getPreviewUrl', {}, res => {
     *
     * })
     * ```
     */
    open fun getPreviewUrl(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val provider = commonInfoProvider
        // This failure is checked before the null-callback check, and returns before any user-info
        // lookup.
        if (provider == null) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound)
            )
            return
        }
        callback?.let { block ->
            val jsonObject = JsonObject()
            // `previewUrl` is always written. The two optional keys below are added only when
            // non-empty, and their names are used exactly as written.
            jsonObject.addProperty("previewUrl", provider.getUserInfo().optString("previewurl"))

            provider.getUserInfo().optString("previebnwurl").takeIf { !it.isNullOrEmpty() }?.let {
                jsonObject.addProperty("previebnwurl", it)
            }
            provider.getUserInfo().optString("repalceurl").takeIf { !it.isNullOrEmpty() }?.let {
                jsonObject.addProperty("repalceurl", it)
            }


            block.invokeSuccess(
                jsonObject
            )
        }
    }

    /**
     * 跨应用 调用插件Api
     *
     * @param lifecycleOwner 生命周期提供者
     * @param port port桥接路由号
     * @param params params对象
     * @param callback 回调
     */
    open fun invokePluginApi(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {

        // Unlike page `openLocal`, only the `else` branch falls back to the Application. A
        // detached Fragment, or a card view whose context is not an Activity, passes null to the
        // router.
        val context = when (lifecycleOwner) {
            is Fragment -> {
                lifecycleOwner.activity
            }
            is Activity -> {
                lifecycleOwner
            }
            is ECWeexCardView -> {
                lifecycleOwner.context.takeIf {
                    it is Activity
                } as? Activity
            }
            else -> {
                EpointUtil.getApplication()
            }
        }

        val path = params?.get("path")?.asString
        // Missing params or an empty path fail before any callback is registered.
        if (params == null || path.isNullOrEmpty()) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        // Example: port "8080" becomes request code 8080 when "8080" is not already a pool key. A
        // port outside 0..65535, or one already taken, gets `generateRandomKey()` instead.
        var requestCode = StringUtil.parse2int(port, -1)
        requestCode = if (requestCode !in 0..65535 || getCallbackPool().containsKey("$requestCode")) {
            // 不满足requestCode限制，使用随机数
            generateRandomKey()
        } else {
            // 首先尝试用port作为requestCode
            requestCode
        }
        // The callback is registered before routing and is also passed directly to the route
        // callback below.
        getCallbackPool()["$requestCode"] = callback
        val param = HashMap<String, String?>()
        param["agent"] = "ec"
        //暴露出requestCode以供使用。
        param["requestcode"] = requestCode.toString()
        // Entries are written after "agent" and "requestcode", so a dataMap key with either name
        // replaces them.
        if (params.has("dataMap") && params.get("dataMap").isJsonObject) {
            val dataMap = params.get("dataMap").asJsonObject
            dataMap.keySet().forEach {
                param[it] = kotlin.run {
                    val element = dataMap.get(it)
                    // Example: {"a":1,"b":{"c":2},"n":null} becomes a="1", b="{\"c\":2}" and n="".
                    when {
                        element.isJsonObject -> element.asJsonObject.toString()
                        element.isJsonArray -> element.asJsonArray.toString()
                        element.isJsonNull -> ""
                        else -> element.asString
                    }
                }
            }
        }
        PluginRouter.getInstance().route(context, path, param, object : SimpleCallBack<JsonObject> {
            override fun onResponse(data: JsonObject?) {
                callback?.invokeSuccess(data)
            }

            override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                // A null failure message is passed on as "".
                callback?.invokeFail(msg ?: "")
            }
        })
    }


    /**
     * 跳转到公共搜索页面
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge'
     * bridge.invoke('util', 'goSearch', {agent:'ui',action:'showCustomCard',params:{javascriptcode:"javascript:ecQuery()"}}, res => {
     *
     * })
     * ```
     */
    open fun goSearch(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // When params is non-null it is changed in place, because `paramsObject` is the same
        // object.
        val paramsObject = params ?: JsonObject()
        paramsObject.addProperty(
            "className",
            "com.quaralia.ui.component.search.CommonSearchActivity"
        )
        if (params != null) {
            // The copy is taken after `className` is set, so `data` also holds it. Copying avoids
            // adding an object into itself.
            paramsObject.add("data", params.deepCopy())
        }
        if (lifecycleOwner is ECWebFragment && lifecycleOwner.provideWrapperPackage() != null) {
            // If the wrapper package has no "page" wrapper, nothing runs and the callback is never
            // called.
            lifecycleOwner.provideWrapperPackage()?.provideApiWrapper("page")?.also {
                it.invoke(port, "openLocal", paramsObject, callback)
            }
        } else {
            // Every other owner type, or a fragment with no wrapper package, gets this failure.
            callback?.invokeFail(
                EpointUtil.getApplication()
                    .getString(com.quaralia.ec.R.string.ec_error_actor_not_bound_with_fragment_or_activity)
            )
        }
    }

}
