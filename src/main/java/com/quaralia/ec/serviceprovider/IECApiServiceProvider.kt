package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * Extra API scopes (besides the built-in ones) a page gets.
 */
interface IECApiServiceProvider : IECServiceProvider {
    fun provideExtraApiConfigs(appId: String?, owner: LifecycleOwner): Collection<String>?
}
