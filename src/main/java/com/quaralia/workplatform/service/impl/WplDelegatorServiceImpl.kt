package com.quaralia.workplatform.service.impl

import com.quaralia.workplatform.delegators.IWplOpenAppletDelegator
import com.quaralia.workplatform.delegators.WplOpenECDelegator
import com.quaralia.workplatform.service.provider.IWplDelegatorServiceProvider

/**
 * Applets and H5 pages open in the ec container.
 */
class WplDelegatorServiceImpl : IWplDelegatorServiceProvider {
    override fun providerAppletDelegator(): IWplOpenAppletDelegator = WplOpenECDelegator()
}
