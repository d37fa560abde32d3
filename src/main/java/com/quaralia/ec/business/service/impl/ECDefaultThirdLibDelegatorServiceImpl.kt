/*
 * Supplies the default scan, image engine, audio, location and WebSocket delegators for the
 * third-party library delegator contract. Each provide method builds a new ECDefault instance on
 * every call. Nothing is cached or shared between callers, so each caller owns the delegator it
 * receives and must keep its own reference if it needs the same instance again.
 */
package com.quaralia.ec.business.service.impl

import com.quaralia.ec.business.delegators.ECDefaultAudioDelegator
import com.quaralia.ec.business.delegators.ECDefaultImageEngineDelegator
import com.quaralia.ec.business.delegators.ECDefaultLocationDelegator
import com.quaralia.ec.business.delegators.ECDefaultScanDelegator
import com.quaralia.ec.business.delegators.ECDefaultWebSocketDelegator
import com.quaralia.ec.delegators.IECAudioDelegator
import com.quaralia.ec.delegators.IECImageEngineDelegator
import com.quaralia.ec.delegators.IECLocationDelegator
import com.quaralia.ec.delegators.IECScanDelegator
import com.quaralia.ec.delegators.IECThirdLibDelegatorServiceProvider
import com.quaralia.ec.delegators.IECWebSocketDelegator

class ECDefaultThirdLibDelegatorServiceImpl : IECThirdLibDelegatorServiceProvider {

    override fun provideScanDelegator(): IECScanDelegator {
        return ECDefaultScanDelegator()
    }

    override fun provideImageEngineDelegator(): IECImageEngineDelegator {
        return ECDefaultImageEngineDelegator()
    }

    override fun provideAudioDelegator(): IECAudioDelegator {
        return ECDefaultAudioDelegator()
    }

    /**
     * Returns a fresh location delegator each time, independent of any earlier one handed out.
     */
    override fun provideLocationDelegator(): IECLocationDelegator {
        return ECDefaultLocationDelegator()
    }

    override fun provideWebSocketDelegator(): IECWebSocketDelegator {
        return ECDefaultWebSocketDelegator()
    }
}
