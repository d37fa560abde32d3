package com.quaralia.ec.util

import android.os.Bundle
import com.google.gson.JsonObject

/**
 * JSON parameters as Intent/fragment extras: strings, booleans and numbers as such, objects and arrays as JSON text.
 */
object ECJsonConverter {
    fun convertJsonToBundle(json: JsonObject?): Bundle = Bundle().apply {
        json?.entrySet()?.forEach { (key, value) ->
            when {
                value.isJsonNull -> Unit
                value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> putBoolean(key, value.asBoolean)
                value.isJsonPrimitive && value.asJsonPrimitive.isNumber -> putString(key, value.asString)
                value.isJsonPrimitive -> putString(key, value.asString)
                else -> putString(key, value.toString())
            }
        }
    }
}
