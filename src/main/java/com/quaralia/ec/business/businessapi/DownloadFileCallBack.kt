package com.quaralia.ec.business.businessapi

import com.google.gson.JsonObject
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess

/**
 * Hands the plugin's download answer to the page: its data on success, its message on failure.
 */
class DownloadFileCallBack(private val callback: ((JsonObject) -> Unit)?) : SimpleCallBack<JsonObject> {

    override fun onResponse(data: JsonObject?) {
        callback?.invokeSuccess(data)
    }

    override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
        callback?.invokeFail(msg ?: "")
    }
}
