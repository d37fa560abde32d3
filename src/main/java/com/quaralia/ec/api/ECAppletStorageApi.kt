/*
 * Runs a page's storage calls on the owner's lifecycle scope. Each call is a flow built from a
 * storage function, moved to the IO dispatcher and collected back on the scope. Every emitted
 * object answers success, so a flow that emits twice answers twice. A thrown error answers failure
 * with its message. Small helpers read the shared flag and keys from params, and the applet id
 * from the owner.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaralia.ec.IECApplet
import com.quaralia.ec.business.businessapi.getItemFlow
import com.quaralia.ec.business.businessapi.getPlatformParamFlow
import com.quaralia.ec.business.businessapi.getShareItemFlow
import com.quaralia.ec.business.businessapi.removeItemFlow
import com.quaralia.ec.business.businessapi.setItemFlow
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * A page's key-value storage: its applet's own store, or the shared one ("isShared": "1").
 */
open class ECAppletStorageApi : IECApi {

    fun setItem(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        run(lifecycleOwner, callback) { setItemFlow(lifecycleOwner, isShared(params), params?.getAsJsonObject("data") ?: JsonObject()) }

    fun getItem(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        run(lifecycleOwner, callback) { getItemFlow(isShared(params), keys(params), appId(lifecycleOwner)) }

    fun getShareItem(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        run(lifecycleOwner, callback) { getShareItemFlow(params ?: JsonObject()) }

    fun removeItem(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        run(lifecycleOwner, callback) {
            flow<Int> { removeItemFlow(isShared(params), keys(params), appId(lifecycleOwner)) }.collect { emit(JsonObject()) }
        }

    fun getPlatformParam(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) =
        run(lifecycleOwner, callback) { getPlatformParamFlow(keys(params), appId(lifecycleOwner) ?: "") }

    /**
     * Only the string "1" selects the shared store; any other value, or no flag, uses the applet's
     * own store.
     */
    private fun isShared(params: JsonObject?) = params?.get("isShared")?.asString == "1"

    /**
     * Example: "key":"a" becomes ["a"], "key":["a","b"] stays as it is, and no key gives an empty
     * array.
     */
    private fun keys(params: JsonObject?): JsonArray = params?.get("key")?.let { if (it.isJsonArray) it.asJsonArray else JsonArray().apply { add(it) } } ?: JsonArray()

    /**
     * This is null when the owner is not an applet; getItem and removeItem pass that null on
     * unchanged.
     */
    private fun appId(owner: LifecycleOwner) = (owner as? IECApplet)?.provideAppId()

    private fun run(owner: LifecycleOwner, callback: ((JsonObject) -> Unit)?, block: suspend kotlinx.coroutines.flow.FlowCollector<JsonObject>.() -> Unit) {
        // The job is tied to the owner's lifecycle, so it is cancelled when the owner is
        // destroyed, and a call still running then gets no answer.
        owner.lifecycleScope.launch {
            // flowOn moves only the block to IO; catch and collect stay on the lifecycle scope's
            // main dispatcher, so callbacks fire on the main thread.
            flow(block).flowOn(Dispatchers.IO)
                .catch { callback?.invokeFail(it.message ?: it.toString()) }
                .collect { callback?.invokeSuccess(it) }
        }
    }
}
