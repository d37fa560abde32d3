/*
 * Reads the "ejs_"-prefixed local config entries for the keys in the "key" array of params, skips
 * empty values, and emits them as one JsonObject.
 */
package com.quaralia.ec.business.businessapi

import com.quaralia.core.util.LocalKVUtil
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<JsonObject>.getShareItemFlow(params: JsonObject) {
    val data = JsonObject()
    val keys = params["key"].asJsonArray
    for (key in keys) {
        val value = LocalKVUtil.getConfigValue("ejs_${key.asString}")
        if (value.isNotEmpty()) {
            data.addProperty(key.asString, value)
        }
    }

    emit(data)
}
