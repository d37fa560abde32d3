package com.quaralia.workplatform.features.init

/**
 * One launch image entry of the start parameters; dates in milliseconds, during in seconds.
 */
data class WplInitLaunchBean(
    var phone: String? = null,
    var pad_horizontal: String? = null,
    var pad_vertical: String? = null,
    var during: String? = null,
    var url: String? = null,
    var startdate: Long? = null,
    var enddate: Long? = null
)
