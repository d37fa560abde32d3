/*
 * Stores each property of params as a string and emits an empty JsonObject when done. Shared
 * requests and owners without an app id write "ejs_"-prefixed local config entries; otherwise the
 * app's whole stored JSON is read, updated and written back in one replace.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.IECApplet
import com.quaralia.ec.core.db.ECDbRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<JsonObject>.setItemFlow(
    lifecycleOwner: LifecycleOwner,
    isShared: Boolean, params: JsonObject
) {
    // An owner that is not an IECApplet gives a null id and so takes the local config path.
    val appId = (lifecycleOwner as? IECApplet)?.provideAppId();

    if (isShared) {
        for (key in params.keySet()) {
            LocalKVUtil.setConfigValue("ejs_${key}", params[key].asString)
        }

        emit(JsonObject())
        return
    }


    if (appId.isNullOrEmpty()) {
        for (key in params.keySet()) {
            LocalKVUtil.setConfigValue("ejs_${key}", params[key].asString)
        }
        emit(JsonObject())
        return
    }

    val repository = ECDbRepository.from(appId)
    val tempJson = repository.queryJson() as JsonObject
    for (key in params.keySet()) {
        tempJson.addProperty(key, params[key].asString)
    }

    ECDbRepository.from(appId).replaceJson(tempJson)

    emit(JsonObject())
}
