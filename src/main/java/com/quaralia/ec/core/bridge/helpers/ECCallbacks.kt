package com.quaralia.ec.core.bridge.helpers

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Answers an API call with success and [data].
 */
fun ((JsonObject) -> Unit).invokeSuccess(data: JsonObject? = null) = invoke(ECCallbackGenerator.applySuccess(data))

/**
 * Answers an API call with failure and [msg].
 */
fun ((JsonObject) -> Unit).invokeFail(msg: String) = invoke(ECCallbackGenerator.applyFail(msg))
