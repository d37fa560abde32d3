package com.quaralia.ec.serviceprovider

import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * Actions of the about page of an applet.
 */
interface IECAboutAppletServiceProvider : IECServiceProvider {
    fun onAboutEventCall(appid: String?, event: String)

    fun resetMoreMenuList(appid: String?, menuList: LinkedHashMap<String, () -> Unit>): LinkedHashMap<String, () -> Unit>?
}
