package com.quaralia.workplatform.service.provider

import com.quaralia.platform.service.providers.base.IProvider
import com.quaralia.workplatform.delegators.IWplOpenAppletDelegator

/**
 * Gives the delegator that opens applets, H5 pages and their fragments.
 */
interface IWplDelegatorServiceProvider : IProvider {
    fun providerAppletDelegator(): IWplOpenAppletDelegator
}
