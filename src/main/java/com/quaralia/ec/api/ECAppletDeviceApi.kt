/*
 * Answers a page's device query with the brand, model and Android release read from Build, plus a
 * fixed "android" platform tag.
 */
package com.quaralia.ec.api

import android.os.Build
import com.google.gson.JsonObject
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi

/**
 * The device.
 */
open class ECAppletDeviceApi : IECApi {

    val eventLiveData = SingleLiveData<Pair<Int, JsonObject?>>()

    /**
     * params is not read; a new answer object is built on each call.
     */
    fun getDeviceInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("brand", Build.BRAND)
            addProperty("model", Build.MODEL)
            addProperty("systemVersion", Build.VERSION.RELEASE)
            addProperty("platform", "android")
        })
    }
}
