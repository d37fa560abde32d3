package com.quaralia.ec.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.view.IECApiActivityResultCallable

/**
 * Utilities: QR scan. Calls answered by another screen keep their callback under a request code
 * until its activity result.
 */
open class ECAppletUtilApi : IECApi, IECApiActivityResultCallable {

    /**
     * Keys are request codes written as decimal text, so they match requestCode.toString() in
     * onActivityResult.
     */
    private val callbackPool: MutableMap<String, ((JsonObject) -> Unit)?> = hashMapOf()

    /**
     * Returns the map itself, not a copy, so entries put through it are seen by onActivityResult.
     */
    fun getCallbackPool(): MutableMap<String, ((JsonObject) -> Unit)?> = callbackPool

    protected fun generateRandomKey(): Int {
        // The range 0x200..0x299 is inclusive, which gives 154 codes. A code already in the pool
        // is drawn again. The code is not reserved here; the caller must put it in the pool.
        val key = (REQUEST_CODE_MIN..REQUEST_CODE_MAX).random()
        return if (callbackPool.containsKey(key.toString())) generateRandomKey() else key
    }

    fun scan(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only a Fragment's context or an Activity owner will do; any other owner, or a missing
        // scan delegator, fails with the bind error.
        val context: Context? = (lifecycleOwner as? Fragment)?.context ?: lifecycleOwner as? Activity
        val delegator = ECThirdLibDelegatorRegister.scanDelegator
        if (context == null || delegator == null) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_bind_delegator))
            return
        }
        // A null params is sent as an empty object; the delegator hands the scanned text back
        // through the lambda.
        delegator.scan(context, params ?: JsonObject()) { solveScanResult(it, params, lifecycleOwner, callback) }
    }

    /**
     * A debug link ("ecli://") is opened; any other result is answered as "resultData".
     */
    open fun solveScanResult(result: String, params: JsonObject?, lifecycleOwner: LifecycleOwner, callback: ((JsonObject) -> Unit)?) {
        if (result.startsWith("ecli://")) {
            // The link is routed and the scan is still answered with the link text.
            ECRouterHelper(lifecycleOwner).pageUrl(result).route()
        }
        callback?.invokeSuccess(JsonObject().apply { addProperty("resultData", result) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // remove takes the callback out, so each code is answered once; an unknown code, or a null
        // stored callback, ends here.
        val callback = callbackPool.remove(requestCode.toString()) ?: return
        if (resultCode == Activity.RESULT_OK) {
            // A missing "resultData" extra answers an empty string.
            callback.invokeSuccess(JsonObject().apply { addProperty("resultData", data?.getStringExtra("resultData") ?: "") })
        } else {
            callback.invokeFail("canceled")
        }
    }

    companion object {
        private const val REQUEST_CODE_MIN = 0x200
        private const val REQUEST_CODE_MAX = 0x299
    }
}
