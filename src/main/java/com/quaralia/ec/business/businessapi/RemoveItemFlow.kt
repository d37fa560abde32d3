/*
 * Deletes the given keys and then emits 0. Shared requests and calls without an app id remove
 * "ejs_"-prefixed local config entries; otherwise the keys are deleted from that app's
 * ECDbRepository.
 */
package com.quaralia.ec.business.businessapi

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.core.db.ECDbRepository
import com.google.gson.JsonArray
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Int>.removeItemFlow(isShared: Boolean, keys: JsonArray, appId: String?) {
    if (isShared) {
        for (key in keys) {
            LocalKVUtil.deleteConfigValue("ejs_${key.asString}")
        }

        emit(0)
        return
    }

    if (appId.isNullOrEmpty()) {
        for (key in keys) {
            LocalKVUtil.deleteConfigValue("ejs_${key.asString}")
        }

        emit(0)
        return
    }

    for (key in keys) {
        val repository = ECDbRepository.from(appId)
        repository.delete(key.asString)
    }
    emit(0)
}
