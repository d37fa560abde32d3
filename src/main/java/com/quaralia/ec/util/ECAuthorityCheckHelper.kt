/*
 * Asks the optional authority provider about the request. A null answer, or no provider, runs
 * onPass; a non-null answer is the refusal text, which is wrapped as a failed callback for the
 * request's port and iframe port and given to onDeny. A refusal for a request with no port runs
 * neither callback.
 */
package com.quaralia.ec.util

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.core.bridge.helpers.ECCallbackGenerator
import com.quaralia.ec.core.bridge.helpers.ECModelConverter
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider

/**
 * Lets a call through unless the authority provider refuses it; a refusal answers the request's port.
 */
class ECAuthorityCheckHelper(private val owner: LifecycleOwner) {

    private val authorityProvider = ECServiceLoader.getNullable(IECAuthorityServiceProvider::class.java)

    fun dispatchAuthorities(request: ECJsRequest, onPass: () -> Unit, onDeny: ((String) -> Unit)?): Any {
        val refusal = authorityProvider?.checkAuthority(owner, request)
        if (refusal == null) {
            onPass()
        } else if (!request.port.isNullOrEmpty()) {
            onDeny?.invoke(ECModelConverter.concatResponse(request.port, ECCallbackGenerator.applyFail(refusal), request.iframePort))
        }
        return Unit
    }
}
