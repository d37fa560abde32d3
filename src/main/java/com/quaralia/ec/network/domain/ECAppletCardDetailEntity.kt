package com.quaralia.ec.network.domain

/**
 * The detail of a Weex card applet.
 */
data class ECAppletCardDetailEntity(
    var appguid: String? = null,
    var appid: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var version: String? = null,
    var downloadurl: String? = null,
    var md5: String? = null
)
