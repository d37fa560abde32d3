package com.quaralia.ec.business.businessapi

import com.google.gson.JsonObject
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.pagerouter.core.NavigationCallback
import com.quaralia.pagerouter.core.Postcard

/**
 * Once the file chooser of [routerAction] is open, the page's callback waits under the chooser's request code,
 * so that [ECAppletIOApi.onActivityResult] answers it with the picked files; a route with no page fails at once.
 */
class SelectFileFragmentCallback(
    private val callback: ((JsonObject) -> Unit)?,
    private val routerAction: String,
    private val ioApi: ECAppletIOApi
) : NavigationCallback {

    override fun onArrival(postcard: Postcard) {
        ioApi.callbackPool[ECAppletIOApi.REQUEST_CODE_CHOOSE_FILE.toString()] = callback
    }

    override fun onLost(postcard: Postcard) {
        callback?.invokeFail("page not found: $routerAction")
    }
}

/**
 * The same for a chooser opened from an activity (the result comes back to that activity).
 */
typealias SelectFileActivityCallback = SelectFileFragmentCallback
