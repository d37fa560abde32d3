package com.quaralia.ec.api

import com.google.gson.JsonObject

/**
 * Shared by all instances: event key, then appId, then a once flag with its callback.
 */
internal val ecGlobalEventPool = HashMap<String, HashMap<String, Pair<Boolean, ((JsonObject) -> Unit)?>>>()
