package com.quaralia.workplatform.service.provider

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.quaralia.platform.service.providers.base.IProvider

/**
 * The app's own login pages and main sidebar, and the login check before opening a page.
 */
interface IWplPageJumpServiceProvider : IProvider {
    fun interceptOpenLogin(): Boolean
    fun interceptOpenLoginPSW(): Boolean
    fun interceptGetMainSidebarFragment(): Boolean
    fun openLogin(lifecycleOwner: LifecycleOwner)
    fun openLoginPSW(lifecycleOwner: LifecycleOwner)
    fun getMainSidebarFragment(): Fragment?

    /**
     * @return true when the page must not open (the login page was opened instead)
     */
    fun loginFilter(lifecycleOwner: LifecycleOwner): Boolean
}
