package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * Decides whether a page may call an API method.
 */
interface IECAuthorityServiceProvider : IECServiceProvider {
    /**
     * @return null when allowed, else the reason of the refusal
     */
    fun checkAuthority(owner: LifecycleOwner, request: ECJsRequest): String?
}
