/*
 * Bridges Weex JavaScript calls to native API wrappers: postMessage URL-decodes the message,
 * converts it to an ECJsRequest and either handles card notifications itself or passes the request
 * through the visit check to doCall. doCall finds the wrapper for the request's apiName and
 * returns each result as an "onJSAPIResponse" global event addressed by port. bindLifecycle should
 * run before messages arrive, because checkBinding builds the wrapper package lazily from the
 * bound owner. destroy removes this module's notification registration and releases the owner,
 * helper and wrapper package.
 */
package com.quaralia.ec.weex

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.IECApplet
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.core.bridge.ECApiWrapperPackage
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.ECModelConverter
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECApiServiceProvider
import com.quaralia.ec.util.ECVisitCheckHelper
import com.quaralia.platform.log.EpointLogger.create
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import java.net.URLDecoder
import timber.log.Timber

class ECWeexMessageModule : WXSDKEngine.DestroyableModule() {

    /**
     * Public so a package can be injected; checkBinding only builds one while this is still null.
     */
    var apiWrapperPackage: ECApiWrapperPackage? = null
    private val apiServiceProvider = ECServiceLoader.getNullable(IECApiServiceProvider::class.java)
    private var visitCheckHelper: ECVisitCheckHelper? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Only set when the owner is an ECWeexCardView, and only used to suffix log tags.
     */
    private var innerAppId: String? = null

    fun bindLifecycle(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
        // The helper is created once, so a later bind to a different owner keeps the first owner's
        // helper.
        if (visitCheckHelper == null && lifecycleOwner != null) {
            visitCheckHelper = ECVisitCheckHelper(lifecycleOwner)
        }

        if (lifecycleOwner is ECWeexCardView) {
            innerAppId = lifecycleOwner.provideAppId()
        }
    }

    @JSMethod(uiThread = true)
    fun postMessage(message: String, callback: JSCallback?) {
        checkBinding()

        val params = try {
            // A message that cannot be decoded is used as-is rather than rejected.
            URLDecoder.decode(message, "utf-8")
        } catch (e: Exception) {
            message
        }

        Timber.tag(withTagSuffix("EC_JsRequest")).i(params.create())

        val jsRequest = ECModelConverter.convertRequest(params)
        Timber.tag(withTagSuffix("EC_JsRequest")).d(jsRequest.create())

        //特殊处理注册全局消息的事件。
        if (jsRequest?.apiName == "card" && jsRequest.methodName == "registerNotification") {
            // One callback per module instance, keyed by hashCode, so registering again replaces
            // the earlier callback; it returns before the visit check.
            ecGlobalCardNotificationPool[hashCode()] = callback
            return
        } else if (jsRequest?.apiName == "card" && jsRequest.methodName == "sendNotification") {
            val response = ECModelConverter.concatWeexResponseForMap(
                jsRequest.port ?: "",
                jsRequest.params,
                jsRequest.iframePort
            )
            mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
            // The other cards get the params through the callbacks they registered.
            val notification = Gson().fromJson(jsRequest.params ?: JsonObject(), HashMap<String, Any>().javaClass)
            // Every other registered module is notified, but not the sender. For example, if
            // modules A, B and C registered and A sends, only B and C are called.
            // invokeAndKeepAlive lets each callback fire again for later notifications.
            ecGlobalCardNotificationPool.filterKeys { it != hashCode() }.values.forEach { it?.invokeAndKeepAlive(notification) }
            return
        }

        // When no helper exists because no owner was bound, the elvis branch dispatches to doCall
        // without any visit check. A denied visit parses the helper's result into a map and sends
        // it back as a response.
        visitCheckHelper?.checkVisit(apiWrapperPackage, jsRequest, {
            doCall(jsRequest, callback)
        }, {
            val response = Gson().fromJson(it, HashMap<String, Any>().javaClass)
            mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
        })
            ?: doCall(jsRequest, callback)
    }

    private fun checkBinding() {
        // If no owner is bound either, only an error is logged and apiWrapperPackage stays null,
        // so doCall answers with the "api not bound" failure.
        if (apiWrapperPackage != null) return
        lifecycleOwner?.let {
            bindWrapperPackage(it)
        } ?: Timber.tag("EC_Weex").e("apiWrapperPackage not bound".create())
    }


    private fun bindWrapperPackage(lifecycleOwner: LifecycleOwner) {
        val apiWrapperPackage = ECApiWrapperPackage(lifecycleOwner)
        // It is a set, so extra configs that repeat a default scope are not added twice.
        val initScope = hashSetOf(
            // 默认的api范围
            "event", "device", "io", "miniH5", "navigator", "page", "runtime", "storage", "ui", "util", "stream", "audio"
        )

        // 获取自定义能力配置。
        if (lifecycleOwner is IECApplet) {
            apiServiceProvider?.provideExtraApiConfigs(lifecycleOwner.provideAppId(), lifecycleOwner)
                ?.let {
                    it.forEach { config ->
                        initScope.add(config)
                    }
                }
        }

        apiWrapperPackage.initScope(initScope)
        this.apiWrapperPackage = apiWrapperPackage
        // If the owner is already past CREATED when the observer is added, androidx replays the
        // missed events. OnPageCreated and OnPageInit may therefore fire immediately.
        val eventApi = apiWrapperPackage.api("event") as ECAppletEventApi?
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    eventApi?.callEvent("OnPageCreated")
                    eventApi?.callEvent("OnPageInit")
                }

                Lifecycle.Event.ON_RESUME -> {
                    eventApi?.callEvent("OnMiniPageResume")
                }

                Lifecycle.Event.ON_PAUSE -> {
                    eventApi?.callEvent("OnPagePause")
                }

                Lifecycle.Event.ON_DESTROY -> {
                    eventApi?.callEvent("OnPageDestroy")
                }

                else -> {}
            }
        })
    }

    private fun doCall(jsRequest: ECJsRequest?, callback: JSCallback?) {
        val api = apiWrapperPackage?.provideApiWrapper(jsRequest?.apiName)
        if (api == null) {
            // Without a port, a response cannot be addressed to any JS caller, so the failure is
            // only logged.
            if (jsRequest?.port.isNullOrEmpty()) {
                Timber.tag("EC_WeexCallback")
                    .w("${EpointUtil.getApplication().getString(R.string.ec_error_empty_port)}: $jsRequest".create())
                return
            }

            // The non-null assertion holds because the empty-port case returned above.
            val response = ECModelConverter.concatWeexResponseForMap(
                jsRequest?.port!!,
                ECCallbackGenerator.applyFail("${EpointUtil.getApplication().getString(R.string.ec_error_api_not_bound)} : $jsRequest"),
                jsRequest.iframePort
            )
            Timber.tag(withTagSuffix("EC_JsCallback")).i(response.create())
            mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
            return
        }

        Timber.tag(withTagSuffix("EC_Js")).v("${api.javaClass.simpleName} invoking".create())

        // 额外回调端口各自把结果发回 weex
        val extraCallbacks = HashMap<String, Any>()
        // Each extra port gets its own callback under the entry's key, so the API can answer
        // several ports from one call. Its results are sent to entry.value rather than the main
        // port.
        jsRequest?.extraCallbackPorts?.entries?.forEach { entry ->
            extraCallbacks.put(
                entry.key,
                { result: JsonObject ->
                    val response = ECModelConverter.concatWeexResponseForMap(
                        entry.value,
                        result,
                        jsRequest?.iframePort
                    )
                    Timber.tag(withTagSuffix("EC_JsCallback")).i(response.create())
                    mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
                }
            )
        }

        // The main callback falls back to an empty port when the request has none.
        val jsCallback: (JsonObject) -> Unit = { result ->
            val response = ECModelConverter.concatWeexResponseForMap(
                jsRequest?.port ?: "",
                result,
                jsRequest?.iframePort
            )
            Timber.tag(withTagSuffix("EC_JsCallback")).i(response.create())
            mWXSDKInstance?.fireGlobalEventCallback("onJSAPIResponse", response)
        }

        api.invoke(
            jsRequest?.port,
            jsRequest?.methodName,
            jsRequest?.params,
            jsCallback,
            extraCallbacks
        )
    }

    override fun destroy() {
        // Removing the registration stops other cards from notifying a destroyed module.
        ecGlobalCardNotificationPool.remove(hashCode())
        visitCheckHelper = null
        mWXSDKInstance = null
        lifecycleOwner = null
        apiWrapperPackage?.destroy()
        apiWrapperPackage = null
    }

    private fun withTagSuffix(tag: String): String {
        // For example, innerAppId "abc" gives "EC_JsRequest_weex_abc", while a null or empty id
        // gives "EC_JsRequest_weex".
        return if (innerAppId.isNullOrEmpty()) "${tag}_weex" else "${tag}_weex_$innerAppId"
    }
}
