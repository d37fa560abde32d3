/*
 * Reads and writes string settings in one private SharedPreferences file, looked up on every
 * access through EpointUtil's application, so EpointUtil.init must run first.
 */
package com.quaralia.core.util

import android.content.Context

/**
 * Local key-value configuration store; a missing key reads as "".
 */
object LocalKVUtil {
    private val preferences
        get() = EpointUtil.getApplication().getSharedPreferences("local_kv_config", Context.MODE_PRIVATE)

    fun getConfigValue(key: String): String = preferences.getString(key, null) ?: ""

    fun setConfigValue(key: String, value: String?) {
        // A null value is stored as "", so it reads back the same as a missing key; apply writes
        // in the background.
        preferences.edit().putString(key, value ?: "").apply()
    }

    fun deleteConfigValue(key: String) {
        preferences.edit().remove(key).apply()
    }
}
