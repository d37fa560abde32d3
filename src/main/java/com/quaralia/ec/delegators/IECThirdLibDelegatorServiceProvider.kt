/*
 * Service interface that ECThirdLibDelegatorRegister.init looks up through ECServiceLoader; an
 * implementation returns one instance for each of the five delegators.
 */
package com.quaralia.ec.delegators

import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * 返回三方库 delegator
 */
interface IECThirdLibDelegatorServiceProvider : IECServiceProvider {
    fun provideScanDelegator(): IECScanDelegator

    fun provideImageEngineDelegator(): IECImageEngineDelegator

    fun provideAudioDelegator(): IECAudioDelegator

    fun provideLocationDelegator(): IECLocationDelegator

    fun provideWebSocketDelegator(): IECWebSocketDelegator
}
