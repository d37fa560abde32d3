/*
 * Feeds each location fix from Android's LocationManager to a single callback as a
 * LocationBean.LocationsInfoBean. startLocationUpdate picks the coordinate system and registers
 * the one shared listener with each enabled provider. onLocationChanged sets where the fixes go.
 * stopLocationUpdate removes that listener from every provider at once.
 */
package com.quaralia.workplatform.service.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.gson.JsonObject
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.gis.CoordMath
import com.quaralia.core.util.gis.MyLatLngPoint
import com.quaralia.ec.business.domain.LocationBean
import com.quaralia.ec.business.service.provider.IECBusinessLocationServiceProvider

/**
 * The applets' continuous location (ECActualLocationManager) from Android's LocationManager: the enabled GPS and
 * network providers report each second; fixes are GCJ-02 unless the page asks for another "coordinate".
 */
class WplLocationServiceImpl : IECBusinessLocationServiceProvider {
    /**
     * Null until onLocationChanged is called, so fixes that arrive before then are dropped.
     */
    private var callBack: ((LocationBean.LocationsInfoBean) -> Unit)? = null
    private var isGcj = true

    /**
     * LocationManager reports WGS-84. With isGcj set, each point is shifted to GCJ-02; otherwise
     * it is passed on unchanged.
     */
    private val listener = LocationListener { location ->
        val point = MyLatLngPoint(location.latitude, location.longitude).let { if (isGcj) CoordMath.wgs2gcj(it) else it }
        callBack?.invoke(LocationBean.LocationsInfoBean().apply {
            latitude = point.lat
            longitude = point.lng
        })
    }

    /**
     * Looked up from the application each time it is read, so no activity context is held.
     */
    private val locationManager get() = EpointUtil.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override fun startLocationUpdate(params: JsonObject?) {
        // Missing params or a missing key counts as 1, which means GCJ-02. For example, coordinate
        // 0 passes the raw WGS-84 point on.
        isGcj = (params?.get("coordinate")?.asInt ?: 1) == 1
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { locationManager.isProviderEnabled(it) }.forEach {
            // A 1000 ms minimum interval and a 0 m minimum distance give a fix each second even
            // when standing still, delivered on the main thread.
            locationManager.requestLocationUpdates(it, 1000L, 0f, listener, Looper.getMainLooper())
        }
    }

    override fun onLocationChanged(callBack: (LocationBean.LocationsInfoBean) -> Unit) {
        // Replaces any earlier callback, so only the latest one receives fixes.
        this.callBack = callBack
    }

    override fun stopLocationUpdate() = locationManager.removeUpdates(listener)
}
