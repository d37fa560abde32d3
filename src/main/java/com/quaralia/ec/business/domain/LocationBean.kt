package com.quaralia.ec.business.domain

/**
 * The location state of one applet: whether updates are open, and the fixes not yet handed on.
 */
class LocationBean {
    var isOpen = false
    val locationsInfoBeanArrayList = ArrayList<LocationsInfoBean>()

    class LocationsInfoBean {
        var longitude = 0.0
        var latitude = 0.0
    }
}
