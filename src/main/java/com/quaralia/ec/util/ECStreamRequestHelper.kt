package com.quaralia.ec.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runs a page's HTTP request (stream API) and answers {"status", "headers", "body"}; a JSON body comes back as JSON.
 */
object ECStreamRequestHelper {

    private val client by lazy { OkHttpClient() }

    fun request(headers: JsonObject?, requestBuilder: Request.Builder): JsonObject {
        headers?.keySet()?.forEach { requestBuilder.header(it, headers[it].asString) }
        client.newCall(requestBuilder.build()).execute().use { response ->
            val text = response.body()?.string() ?: ""
            return JsonObject().apply {
                addProperty("status", response.code())
                add("headers", JsonObject().apply { response.headers().names().forEach { addProperty(it, response.header(it)) } })
                runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject || it.isJsonArray }
                    ?.let { add("body", it) } ?: addProperty("body", text)
            }
        }
    }

    /**
     * The "Content-Type" header's media type, else [default].
     */
    fun getMediaType(headers: JsonObject?, default: MediaType): MediaType =
        headers?.get("Content-Type")?.asString?.let { MediaType.parse(it) } ?: default
}
