/*
 * Reads JSON files bundled under assets/inner_cache and returns each one with the type its callers
 * expect.
 */
package com.quaralia.workplatform.helper

import com.quaralia.core.util.EpointUtil
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The caches bundled with the app (assets/inner_cache), used when the platform can't be reached.
 */
object WplInnerCacheHelper {
    /**
     * Any failure, a missing asset or malformed JSON alike, yields null, so callers only need a
     * null check.
     */
    private fun read(name: String): JsonElement? = try {
        EpointUtil.getApplication().assets.open("inner_cache/$name").bufferedReader().use {
            JsonParser.parseString(it.readText())
        }
    } catch (e: Exception) {
        null
    }

    /**
     * A file whose top level is not an object gives null instead of throwing; the tab list comes
     * back untyped.
     */
    fun getAppParamsCache(): JsonObject? = read("appparams.json")?.takeIf { it.isJsonObject }?.asJsonObject

    fun getTablistCache(): JsonElement? = read("tablist.json")

    fun getPortalCache(): JsonArray? = read("portal.json")?.takeIf { it.isJsonArray }?.asJsonArray

    fun getCardCache(): JsonArray? = read("card.json")?.takeIf { it.isJsonArray }?.asJsonArray
}
