/*
 * Emits one JsonObject holding a value for every key, preferring the app's "_detail" store and
 * falling back to the "ejs_" local config entry.
 */
package com.quaralia.ec.business.businessapi

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.core.db.ECDbRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<JsonObject>.getPlatformParamFlow(keys: JsonArray, appId: String) {
    val data = JsonObject()
    for (key in keys) {
        val db = ECDbRepository.from("${appId}_detail")
        var value = db.query(key.asString)
        // Unlike the other lookups, the key is added even when both sources are empty.
        if (value.isEmpty()) {
            value = LocalKVUtil.getConfigValue("ejs_${key.asString}")
        }

        data.addProperty(key.asString, value)
    }

    emit(data)
}
