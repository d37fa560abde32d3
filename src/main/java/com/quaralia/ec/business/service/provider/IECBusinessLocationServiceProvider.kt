/*
 * Contract for a location service that starts updates with optional JSON parameters, delivers each
 * LocationsInfoBean to a registered callback, and stops updates.
 */
package com.quaralia.ec.business.service.provider

import com.quaralia.ec.business.domain.LocationBean
import com.quaralia.platform.service.providers.base.IProvider
import com.google.gson.JsonObject

interface IECBusinessLocationServiceProvider : IProvider {
    fun startLocationUpdate(params: JsonObject?)

    fun onLocationChanged(callBack: (LocationBean.LocationsInfoBean) -> Unit)

    fun stopLocationUpdate()
}
