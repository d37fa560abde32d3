@file:JvmName("ECCallbacksPlain")

package com.quaralia.ec.core.bridge.helpers

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Answers [callback] with success and [data].
 */
fun invokeSuccess(callback: (JsonObject) -> Unit, data: JsonElement? = null) = callback(ECCallbackGenerator.applySuccess(data))

/**
 * Answers [callback] with failure and [msg].
 */
fun invokeFail(callback: (JsonObject) -> Unit, msg: String) = callback(ECCallbackGenerator.applyFail(msg))
