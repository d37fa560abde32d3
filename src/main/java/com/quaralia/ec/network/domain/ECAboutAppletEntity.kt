package com.quaralia.ec.network.domain

/**
 * An applet's about detail.
 */
data class ECAboutAppletEntity(
    var applicationname: String? = null,
    var applicationdesc: String? = null,
    var source: String? = null,
    var appkey: String? = null,
    var classifyname: String? = null,
    var version: String? = null
)
