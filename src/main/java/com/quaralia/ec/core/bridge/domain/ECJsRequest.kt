package com.quaralia.ec.core.bridge.domain

import com.google.gson.JsonObject

/**
 * A page's call: API scope, method, parameters, the port its answer goes to (and the iframe's port and
 * the ports of extra callbacks, by callback name).
 */
data class ECJsRequest(
    val apiName: String? = null,
    val methodName: String? = null,
    val params: JsonObject? = null,
    val port: String? = null,
    val iframePort: String? = null,
    val extraCallbackPorts: MutableMap<String, String>? = null
)
