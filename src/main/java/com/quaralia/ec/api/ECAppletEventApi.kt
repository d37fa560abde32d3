/*
 * Relays events between native code and the JS running in a mini-app container. Per-instance
 * listeners in eventPool map an event key to a port and a callback. callEvent looks up a key, adds
 * the port to the payload and fires the callback; a few page lifecycle keys that fire before
 * registration are parked in pendingEventPool and replayed by registerEvent. on, once, off and
 * emit instead share the file-level ecGlobalEventPool across instances, keyed first by event key
 * and then by app id, while dispatchEventToNative turns certain JS keys into integer codes on
 * eventLiveData and config maps requested API names to wrapper class paths for the hosting
 * container.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.IECApplet
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject

/**
 * Shared by every instance. It maps an event key to a map from app id (or "h5") to Pair(one-shot
 * flag, callback), and a true flag makes emit drop the entry after firing it once.
 */
internal val ecGlobalEventPool = HashMap<String, HashMap<String, Pair<Boolean, ((JsonObject) -> Unit)?>>>()

class ECAppletEventApi : IECApi {

    companion object {

        /**
         * 保留关键字，表示小程序开启容器成功（此时JSSDK未加载完成）
         */
        const val DOM_CONTENT_LOADED = 1

        /**
         * 保留关键字，表示小程序关闭容器
         */
        const val DOM_CONTENT_UNLOADED = 2

        /**
         * 保留关键字，表示小程序的导航栏加载成功
         */
        const val TABBAR_VIEW_LOADED = 3
    }

    /**
     * 事件监听池
     */
    val eventPool = HashMap<String, Pair<String?, ((JsonObject) -> Unit)?>>()

    /**
     * 事件通知的LiveData
     */
    val eventLiveData: SingleLiveData<Int> = SingleLiveData()

    /**
     * 等待事件的事件池
     */
    private val pendingEventPool = HashSet<String>()

    /**
     * 注册一个 Native 监听 js 派发事件的通知
     */
    fun registerEvent(
        lifecycleOwner: LifecycleOwner,
        currentPort: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A port in params wins; the currentPort fallback is force-unwrapped, so a call with
        // neither throws, as does a missing params on the next line.
        val port = params?.get("port")?.asString ?: currentPort!!
        val key = params!!.get("key").asString
        // Without a callback nothing is stored, and any pending event for this key stays pending.
        callback ?: return
        // Registering the same key again replaces the earlier port and callback.
        eventPool[key] = Pair(port, callback)

        //如果pendingEventPool中定义有延时注册执行的事件，就执行一下
        if (pendingEventPool.contains(key)) {
            // A pending "OnMiniPageResume" is replayed only when the owner is an IECApplet with a
            // non-empty app id; otherwise it is still removed from the pending set below, so it is
            // lost.
            if ("OnMiniPageResume" == key) {
                val appId = (lifecycleOwner as? IECApplet)?.provideAppId()
                if (!appId.isNullOrEmpty()) {
                    callEvent(key)
                }
            }
            else {
                callEvent(key)
            }

            //抛出并移除事件
            pendingEventPool.remove(key)
        }
    }

    /**
     * 取消注册一个 Native
     */
    fun unRegisterEvent(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        // Only the per-instance listener goes; entries in ecGlobalEventPool and pendingEventPool
        // are untouched.
        eventPool.remove(key)
        callback?.apply { invokeSuccess(this) }
    }

    /**
     * 判断一个 Native 是否有监听过
     */
    fun isRegisterEvent(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        // The reply carries isRegister as 1 or 0 rather than a boolean.
        val hasKey = eventPool[key] != null
        callback?.apply {
            invokeSuccess(this, JsonObject().apply { addProperty("isRegister", if (hasKey) 1 else 0) })
        }
    }

    /**
     * H5事件派发给 Native
     */
    fun dispatchEventToNative(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        //根据给定的事件key来判断执行
        when (params?.get("key")?.asString) {
            "EC_LONGEVENT_OnTabBarViewDidLoaded_KEY" -> {
                // Keys not listed here post nothing but still get the success reply below, as does
                // a call with null params.
                eventLiveData.postValue(TABBAR_VIEW_LOADED)
            }

            "DOMContentLoaded" -> {
                eventLiveData.postValue(DOM_CONTENT_LOADED)
            }

            "DOMContentUnLoaded" -> {
                eventLiveData.postValue(DOM_CONTENT_UNLOADED)
            }
        }
        callback?.apply { invokeSuccess(this) }
    }

    /**
     * 提供一个 EC API，在插件列表中添加拓展插件
     */
    fun config(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = (lifecycleOwner as? IECApplet)?.provideAppId()
        val jsApiList = params?.get("jsApiList")?.asJsonArray
        val errorMsgBuilder = StringBuilder()
        val extraMap = HashMap<String, String>()
        // An absent or empty jsApiList skips configuration and just reports success.
        if (jsApiList != null && jsApiList.size() != 0) {
            jsApiList.forEach {
                // A non-object entry is only noted in the error text; the remaining entries are
                // still processed and applied.
                if (it !is JsonObject) {
                    errorMsgBuilder.append("$it invalid for applet $appId\r")
                    return@forEach
                }

                // Each key maps to a wrapper class path. A value ending in "Wrapper" is used as
                // is; otherwise "a.b.Foo" becomes "com.quaralia.ec.api.wrapper.FooWrapper".
                it.keySet().forEach { key ->
                    val right = it[key].asString
                    if (right.isNullOrEmpty()) {
                        return@forEach
                    }

                    val wrapperPath = if (right.endsWith("Wrapper")) {
                        right
                    }
                    else {
                        "com.quaralia.ec.api.wrapper." + right.substringAfterLast(".") + "Wrapper"
                    }
                    // If the same key appears in several entries, the last one wins.
                    extraMap[key] = wrapperPath
                }
            }

            // Only these two owner types receive the map; for any other owner the map is
            // discarded, yet the reply still follows the error text.
            when (lifecycleOwner) {
                is ECWebFragment -> lifecycleOwner.wrapperPackage?.configExtraApis(extraMap)
                is ECWeexCardView -> lifecycleOwner.messageCenter?.apiWrapperPackage?.configExtraApis(extraMap)
            }

            val error = errorMsgBuilder.toString()
            // A single invalid entry makes the call report failure even though the valid ones were
            // already configured.
            if (error.isEmpty()) {
                callback?.apply { invokeSuccess(this) }
            }
            else {
                callback?.apply { invokeFail(this, errorMsgBuilder.toString()) }
            }
        }
        else {
            callback?.apply {
                invokeSuccess(this)
            }
        }
    }

    /**
     * 一个全局事件，允许特定 key 的事件可以被多次调用
     */
    fun on(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        // Owners that are not IECApplet, or have no app id, share the "h5" slot, so a later
        // registration from any such owner replaces the earlier one.
        val appId = (lifecycleOwner as? IECApplet)?.provideAppId() ?: "h5"
        if (ecGlobalEventPool[key] == null) {
            ecGlobalEventPool[key] = HashMap()
        }
        // Each key holds one callback per app id; calling once after on for the same pair turns it
        // into a one-shot, and the reverse makes it persistent.
        ecGlobalEventPool[key]!![appId] = Pair(false, callback)
    }

    /**
     * 一个全局事件，允许特定 key 的事件可以被调用一次
     */
    fun once(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        val appId = (lifecycleOwner as? IECApplet)?.provideAppId() ?: "h5"
        if (ecGlobalEventPool[key] == null) {
            ecGlobalEventPool[key] = HashMap()
        }
        ecGlobalEventPool[key]!![appId] = Pair(true, callback)
    }

    /**
     * 触发一个全局的事件
     */
    fun emit(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        val data = params.get("data")
        ecGlobalEventPool[key]?.let {
            // Removing through the iterator lets one-shot entries be dropped mid-loop without
            // breaking the iteration.
            it.entries.iterator().apply {
                while (hasNext()) {
                    val next = next()
                    val callbackId = next.value.second
                    callbackId?.apply {
                        // Data is forwarded only when it is a JSON object; an emit without data sends none.
                        invokeSuccess(this, data?.takeIf { data.isJsonObject })
                    }
                    // A one-shot entry is removed only after its callback has run.
                    if (next.value.first) {
                        remove()
                    }
                }
            }
        }
    }

    /**
     * 解除一个全局的事件
     */
    fun off(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        params!!
        val key = params.get("key").asString
        val appId = (lifecycleOwner as? IECApplet)?.provideAppId() ?: "h5"
        // Only this owner's app-id entry is removed; the key's inner map stays even when empty.
        ecGlobalEventPool[key]?.remove(appId)
    }

    /**
     * 自定义事件触发通知监听
     * @param eventKey String?
     * @param extraData JsonObject?
     */
    fun callEvent(eventKey: String?, extraData: JsonObject? = null): Boolean {
        // A null or empty key returns false and queues nothing.
        if (eventKey.isNullOrEmpty()) {
            return false
        }

        //判断是否有已注册
        val port = eventPool[eventKey]
        if (port == null) {
            // Only these four keys are deferred, and they return true as if handled; since the
            // pending set holds each key once, several calls before registration replay only once.
            return when (eventKey) {
                "OnPageStart", "OnMiniPageResume", "OnPageCreated", "OnPageInit" -> {
                    //未注册的暂时无法执行，将其存储起来等注册之后再执行
                    pendingEventPool.add(eventKey)
                    true
                }
                else -> {
                    //其他事件平台不支持，不存储也不执行
                    false
                }
            }
        }

        // A caller-supplied extraData is modified in place by adding the port.
        val data = extraData ?: JsonObject()
        // For example, a listener registered with port "p1" receives {"ecLongTermPort":"p1"} plus
        // any extra fields.
        data.addProperty("ecLongTermPort", eventPool[eventKey]?.first)
        eventPool[eventKey]?.apply {
            second?.let { invokeSuccess(it, data) }
        }
        // True means an entry existed for the key, whether or not its stored callback is null.
        return true
    }

}
