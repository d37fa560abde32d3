package com.quaralia.ec.core.bridge.helpers

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaralia.ec.core.bridge.domain.ECJsRequest

/**
 * Page message to [ECJsRequest], API answer to what goes back to the page. A message is the JSON
 * {"apiName", "methodName", "port", "params", "iframePort", "extraCallbackPorts"}; an answer reaches the
 * page's bridge as EpointJSBridge._handleMessageFromNative({"responseId": port, "responseData": answer, "iframePort"}).
 */
object ECModelConverter {

    private val gson = Gson()

    fun convertRequest(message: String): ECJsRequest =
        runCatching { gson.fromJson(message, ECJsRequest::class.java) }.getOrNull() ?: ECJsRequest()

    fun concatResponse(port: String, result: String, iframePort: String?): String =
        concatResponse(port, runCatching { JsonParser.parseString(result).asJsonObject }.getOrElse {
            ECCallbackGenerator.applySuccess(JsonObject().apply { addProperty("result", result) })
        }, iframePort)

    fun concatResponse(port: String, result: JsonObject, iframePort: String?): String =
        "window.EpointJSBridge && EpointJSBridge._handleMessageFromNative(${response(port, result, iframePort)})"

    fun concatWeexResponseForMap(port: String, result: JsonObject?, iframePort: String?): Map<String, Any> =
        gson.fromJson<HashMap<String, Any>>(response(port, result ?: JsonObject(), iframePort), HashMap::class.java)

    private fun response(port: String, result: JsonObject, iframePort: String?) = JsonObject().apply {
        addProperty("responseId", port)
        add("responseData", result)
        iframePort?.let { addProperty("iframePort", it) }
    }.toString()
}
