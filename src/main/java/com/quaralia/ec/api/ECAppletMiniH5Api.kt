/*
 * Answers the page with the app id of the applet hosting it, or an empty string when the owner is
 * not an applet.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.ec.IECApplet
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi

/**
 * The applet itself.
 */
open class ECAppletMiniH5Api : IECApi {

    fun getAppId(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply { addProperty("appId", (lifecycleOwner as? IECApplet)?.provideAppId() ?: "") })
    }
}
