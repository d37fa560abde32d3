package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * The visit type of a page, checked against each API method's black and white lists.
 */
interface IECVisitServiceProvider : IECServiceProvider {
    fun provideCurrentVisitType(owner: LifecycleOwner): String?
}
