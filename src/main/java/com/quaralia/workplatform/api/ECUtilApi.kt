package com.quaralia.workplatform.api

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.businessapi.ECBusinessUtilApi
import com.quaralia.workplatform.util.WplOpenUtil
import com.google.gson.JsonObject

open class ECUtilApi : ECBusinessUtilApi() {


    override fun solveScanResult(
        result: String,
        params: JsonObject?,
        lifecycleOwner: LifecycleOwner,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (params?.get("needResult")?.asInt == 1 || result.startsWith("ecli://")) {
            super.solveScanResult(result, params, lifecycleOwner, callback)
        } else {
            WplOpenUtil.openScanResult(lifecycleOwner, result)
        }
    }

}
