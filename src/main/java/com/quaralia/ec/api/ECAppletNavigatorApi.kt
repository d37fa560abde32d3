/*
 * Drives the page's navigation bar from page calls. setTitle acts on an ECWebFragment directly.
 * The other calls store their callback in callbackPool under the caller's port and post an event
 * code, with the port and params, to eventLiveData. The observer of that live data replies by
 * passing an object with the same port to callAliveEvent. This class never removes a stored
 * callback, so one port can be answered many times.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.view.ECWebFragment

/**
 * The page's navigation bar. Long-term calls keep their callback under their port; the page's
 * event delegator acts on [eventLiveData] and answers through [callAliveEvent].
 * Events: 1 button, 2 title switcher, 9 search bar, 16 set keyword, 17 get keyword.
 */
open class ECAppletNavigatorApi : IECApi {

    /**
     * Each value pairs an event code with a payload holding "port", "paramsJson" when params
     * exist, and any extras.
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject?>>()

    /**
     * Keyed by port; a second call with the same port replaces the earlier callback, so only the
     * latest one hears answers.
     */
    val callbackPool: HashMap<String, ((JsonObject) -> Unit)?> = hashMapOf()

    fun setTitle(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (lifecycleOwner !is ECWebFragment) {
            // Only a web fragment has the toolbar and title flag used below; any other owner fails
            // at once.
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        lifecycleOwner.allowLoadTitleFromHtmlTag = false
        // A missing "title" sets an empty title rather than failing.
        lifecycleOwner.toolbarHelper.setTitle(params?.get("title")?.asString ?: "")
        callback?.invokeSuccess()
    }

    /**
     * A title switcher of "titles" (one: clickable title, two: tabs, more: dropdown), "position" selected.
     */
    fun setMultiTitle(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(2, port, params, callback) { addProperty("position", params?.get("position")?.asInt ?: 0) }

    open fun setLeftBtn(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(1, port, params, callback)

    open fun setRightBtn(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(1, port, params, callback)

    fun setSearchBar(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(9, port, params, callback)

    fun setSearchWord(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(16, port, params, callback)

    /**
     * A null params becomes an empty object, so this payload always has "paramsJson".
     */
    fun getSearchWord(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        postAlive(17, port, params ?: JsonObject(), callback)

    /**
     * Answers the callback kept under the answer's "port".
     */
    fun callAliveEvent(json: JsonObject) {
        // A missing "port", or a port with no stored callback, does nothing; the callback receives
        // the whole answer, port included.
        callbackPool[json["port"]?.asString]?.invoke(json)
    }

    private fun postAlive(event: Int, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?, extra: JsonObject.() -> Unit = {}) {
        // Without a port, no answer could be matched, so the call fails and nothing is stored or
        // posted.
        if (port.isNullOrEmpty()) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_empty_port))
            return
        }
        callbackPool[port] = callback
        // Example: setSearchBar with port "p1" and params {"a":1} posts (9,
        // {"port":"p1","paramsJson":{"a":1}}).
        eventLiveData.postValue(event to JsonObject().apply {
            addProperty("port", port)
            params?.let { add("paramsJson", it) }
            // extra runs last, so setMultiTitle's "position" (0 when absent) sits beside
            // paramsJson.
            extra()
        })
    }
}
