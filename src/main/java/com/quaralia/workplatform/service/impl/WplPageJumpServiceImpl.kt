/*
 * Sends login and sidebar pages to applets when the app is a public app. Each intercept method
 * returns WplAppTypeHelper.isPublicApp(), and the matching open method opens the login applet or
 * builds the user-center applet fragment. loginFilter combines the app-type check with the login
 * state.
 */
package com.quaralia.workplatform.service.impl

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.quaralia.app.R
import com.quaralia.core.util.EpointUtil
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workplatform.helper.WplAppTypeHelper
import com.quaralia.workplatform.service.provider.IWplPageJumpServiceProvider
import com.quaralia.workplatform.util.WplOpenUtil

/**
 * 描述：使用 platform service 进行切面处理时，统一使用 WplAppTypeHelper.isPublicApp() 进行隔离
 */
class WplPageJumpServiceImpl : IWplPageJumpServiceProvider {
    private val mCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider::class.java)

    override fun interceptOpenLogin(): Boolean {
        return WplAppTypeHelper.isPublicApp()
    }

    override fun interceptOpenLoginPSW(): Boolean {
        return WplAppTypeHelper.isPublicApp()
    }

    override fun interceptGetMainSidebarFragment(): Boolean {
        return WplAppTypeHelper.isPublicApp()
    }

    override fun openLogin(lifecycleOwner: LifecycleOwner) {
        WplOpenUtil.openApplet(lifecycleOwner, "h5://" + EpointUtil.getApplication().getString(R.string.mini_login))
    }

    override fun openLoginPSW(lifecycleOwner: LifecycleOwner) {
        // Password login reuses the same login applet.
        openLogin(lifecycleOwner)
    }

    override fun getMainSidebarFragment(): Fragment? {
        // Appends sidebar=1 to the user-center applet address when building the fragment.
        return WplOpenUtil.getAppletFragment("h5://" + EpointUtil.getApplication().getString(R.string.mini_usercenter) + "?sidebar=1")
    }

    /**
     * Returns true and opens login only when the app is public and the user is logged out. In
     * every other case it returns false without opening anything.
     */
    override fun loginFilter(lifecycleOwner: LifecycleOwner): Boolean {
        if (WplAppTypeHelper.isPublicApp()) {
            if (!mCommonInfoProvider.isLogin) {
                openLogin(lifecycleOwner)
                return true
            }
        }
        return false
    }
}
