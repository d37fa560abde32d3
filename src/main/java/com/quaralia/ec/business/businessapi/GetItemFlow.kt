/*
 * Looks up a list of keys and emits one JsonObject of the values found. Shared requests and
 * requests without an app id read "ejs_"-prefixed local config entries; otherwise the app's stored
 * JSON document from ECDbRepository is the source.
 */
package com.quaralia.ec.business.businessapi

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.core.db.ECDbRepository
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<JsonObject>.getItemFlow(isShared: Boolean, keys: JsonArray, appId: String?) {
    if (isShared) {
        val data = JsonObject()
        for (key in keys) {
            val value = LocalKVUtil.getConfigValue("ejs_${key.asString}")
            // An empty string counts as absent, so for key "theme" with no stored "ejs_theme" the
            // result simply has no "theme" property.
            if (value.isNotEmpty()) {
                data.addProperty(key.asString, value)
            }
        }
        emit(data)
        return
    }

    if (appId.isNullOrEmpty()) {
        val data = JsonObject()
        for (key in keys) {
            val value = LocalKVUtil.getConfigValue("ejs_${key.asString}")
            if (value.isNotEmpty()) {
                data.addProperty(key.asString, value)
            }
        }
        emit(data)
        return
    }

    val repository = ECDbRepository.from(appId)
    val tempJson = repository.queryJson() as JsonObject

    val result = JsonObject()
    if (tempJson.isJsonObject) {
        for (key in keys) {
            // Objects and arrays are copied as they are and other values as strings; JsonNull and
            // missing keys are left out.
            when (val element = tempJson.asJsonObject.get(key.asString)) {
                is JsonObject -> {
                    result.add(key.asString, element)
                }

                is JsonArray -> {
                    result.add(key.asString, element)
                }

                is JsonNull -> {}
                null -> {}
                else -> {
                    result.addProperty(key.asString, element.asString)
                }
            }
        }

    }

    emit(result)
}
