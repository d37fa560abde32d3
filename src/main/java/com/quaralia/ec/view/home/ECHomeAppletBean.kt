package com.quaralia.ec.view.home

/**
 * A tab of an applet home (passed on to the page as the JSON extra "homeList").
 */
data class ECHomeAppletBean(
    val name: String? = null,
    val icon: String? = null,
    val selectedIcon: String? = null,
    val pageUrl: String? = null,
    val appId: String? = null
)
