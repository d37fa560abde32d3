/*
 * Decides whether the current visit type may call a bridge method, using the API wrapper's
 * per-method black and white lists, then runs onPass or onDeny. The refusal map is serialised to
 * JSON with Gson before onDeny receives it.
 */
package com.quaralia.ec.util

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.core.bridge.ECApiWrapperPackage
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.ECModelConverter
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECVisitServiceProvider

/**
 * Lets a call through when the page's visit type is allowed for the method (its black and white lists);
 * else answers [onDeny] with the refusal for the request's port.
 */
class ECVisitCheckHelper(private val owner: LifecycleOwner) {

    private val visitProvider = ECServiceLoader.getNullable(IECVisitServiceProvider::class.java)

    fun checkVisit(pkg: ECApiWrapperPackage?, request: ECJsRequest?, onPass: () -> Unit, onDeny: ((String) -> Unit)?): Any {
        val wrapper = pkg?.provideApiWrapper(request?.apiName)
        val method = request?.methodName
        val visitType = visitProvider?.provideCurrentVisitType(owner) ?: ""
        // Denied when the visit type is on the blacklist, or when a non-empty whitelist lacks it;
        // an empty whitelist allows every type. A missing wrapper or method name always passes.
        // Example: whitelist [a, b] with visit type c is denied.
        val denied = wrapper != null && method != null && (wrapper.provideBlackListByMethodName(method).contains(visitType) ||
                wrapper.provideWhiteListByMethodName(method).let { it.isNotEmpty() && !it.contains(visitType) })
        if (denied) {
            onDeny?.invoke(ECModelConverter.concatWeexResponseForMap(request?.port ?: "",
                ECCallbackGenerator.applyFail("$visitType may not call ${request?.apiName}.$method"), request?.iframePort)
                .let { com.google.gson.Gson().toJson(it) })
        } else {
            onPass()
        }
        return Unit
    }
}
