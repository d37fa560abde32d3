/*
 * Builds the JSON envelope that each API answer uses, with the numeric code and message taken from
 * ECStatus.
 */
package com.quaralia.ec.core.bridge.helpers

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The answer envelope of an API call: {"code", "msg", "data"}.
 */
object ECCallbackGenerator {

    fun applySuccess(data: JsonElement? = null): JsonObject = apply(ECStatus.SUCCESS, ECStatus.SUCCESS.msg, data)

    fun applyFail(msg: String): JsonObject = apply(ECStatus.FAIL, msg, null)

    fun applyFail(status: ECStatus, data: JsonObject?): JsonObject = apply(status, status.msg, data)

    private fun apply(status: ECStatus, msg: String, data: JsonElement?) = JsonObject().apply {
        addProperty("code", status.code)
        addProperty("msg", msg)
        // A null data becomes an empty object, so data is always present; e.g. applyFail("x")
        // gives {"code":0,"msg":"x","data":{}}.
        add("data", data ?: JsonObject())
    }
}
