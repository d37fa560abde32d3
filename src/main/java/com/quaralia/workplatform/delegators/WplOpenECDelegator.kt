/*
 * Implements IWplOpenAppletDelegator in two ways: it builds page URLs and hands them to
 * ECRouterHelper, or it wraps them in web or Weex fragments for embedding. The openApplet
 * overloads form a chain. The path, extra-map and app-id-with-data variants each build a URL
 * string and then fall through to the three-argument openApplet, which routes with forced loading.
 * openAppCenterDetail and openAppCenterList reuse that chain with the lazily chosen app-center id.
 * openAppletWithAppId without extra data and openH5Application route directly instead.
 */
package com.quaralia.workplatform.delegators

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.ECHelper
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.weex.ECWeexFragment
import com.quaralia.workplatform.helper.WplAppTypeHelper

/***
 * Describe：WPL模块业务-跳转代理 全部转移全ECRouter进行路由
 *
 */
open class WplOpenECDelegator : IWplOpenAppletDelegator {

    /**
     * 小程序应用中心
     */
    val appCenter: String by lazy {
        // Resolved once on first use, so a later change in WplAppTypeHelper.isPublicApp does not
        // switch the app-center id for this instance.
        when {
            WplAppTypeHelper.isPublicApp() -> EpointUtil.getApplication().getString(R.string.mini_appcenter_public)
            else -> EpointUtil.getApplication().getString(R.string.mini_appcenter)
        }
    }


    override fun getAppletFragment(pageUrl: String, tabGuid: String): Fragment {
        var url = pageUrl

        val args = Bundle()
        if (tabGuid.isNotEmpty()) {
            url += "?tabguid=${tabGuid}&istab=1"
        }
        args.putSerializable("pageUrl", url)
        // The Weex check reads the original pageUrl, not the URL with tab parameters added.
        return if (ECHelper.isWeex(pageUrl)) {
            ECWeexFragment.newInstance(args).apply {
                // Embedded tab fragments leave the host activity's status bar alone; non-tab pages
                // keep whatever pageSettingsBean holds by default.
                if (tabGuid.isNotEmpty()) {
                    pageSettingsBean.apply {
                        overrideActivityStatusBar = false
                    }
                }
            }
        } else {
            ECWebFragment.newInstance(args).apply {
                if (tabGuid.isNotEmpty()) {
                    pageSettingsBean.apply {
                        overrideActivityStatusBar = false
                    }
                }
            }
        }
    }

    override fun getH5Fragment(pageUrl: String, applicationguid: String): Fragment {
        val args = Bundle()

        args.putSerializable("pageUrl", pageUrl)
        // Every fragment from this method hides the back and more buttons and turns off the status
        // bar override.
        args.putSerializable("hideNbBack", true)
        args.putSerializable("hideNbMore", true)
        return ECWebFragment.newInstance(args).apply {
            pageSettingsBean.apply {
                overrideActivityStatusBar = false
            }
        }
    }

    override fun openUrl(lifecycleOwner: LifecycleOwner, url: String) {
        openApplet(lifecycleOwner, url)
    }

    override fun openApplet(lifecycleOwner: LifecycleOwner, url: String) {
        openApplet(lifecycleOwner, url, false)
    }

    override fun openApplet(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isCurrentTask: Boolean) {
        var url = url

        if (path.startsWith("#")) {
            url += if (uriExtraData.isBlank()) {
                "/index.html${path}"
            } else {
                "/index.html${path}?${uriExtraData}"
            }
        } else {
            url += if (uriExtraData.isBlank()) {
                "/$path"
            } else {
                "/${path}?${uriExtraData}"
            }
        }
        openApplet(lifecycleOwner, url, isCurrentTask)
    }

    override fun openApplet(lifecycleOwner: LifecycleOwner, url: String, extraMap: Map<String, *>?) {
        var url = url


        if (extraMap != null) {
            if (!url.contains("?")) {
                url += "?"
            }
            for (key in extraMap.keys) {
                if (url.endsWith("?")) {
                    url += "$key=${extraMap[key]}"
                } else {
                    url += "&$key=${extraMap[key]}"
                }
            }
        }
        openApplet(lifecycleOwner, url)
    }

    override fun openApplet(lifecycleOwner: LifecycleOwner, url: String, isCurrentTask: Boolean) {
        // forceLoad(true) is set here and in openH5Application, but not on the app-id route.
        ECRouterHelper(lifecycleOwner)
            .forceLoad(true)
            .pageUrl(url)
            .route()
    }

    override fun openAppCenterDetail(lifecycleOwner: LifecycleOwner, uriExtraData: String, isCurrentTask: Boolean) {
        openApplet(lifecycleOwner, "h5://${appCenter}", EpointUtil.getApplication().getString(R.string.mini_appcenter_detail), uriExtraData, isCurrentTask)
    }

    override fun openAppCenterList(lifecycleOwner: LifecycleOwner, uriExtraData: String, isCurrentTask: Boolean) {
        openApplet(lifecycleOwner, "h5://${appCenter}", EpointUtil.getApplication().getString(R.string.mini_appcenter_list), uriExtraData, isCurrentTask)
    }

    override fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, isCurrentTask: Boolean) {

        ECRouterHelper(lifecycleOwner)
            .appId(appId)
            .route()
    }

    override fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String, isCurrentTask: Boolean) {
        val url = if (uriExtraData.isEmpty()) {
            "h5://${appId}"
        } else {
            "h5://${appId}?${uriExtraData}"
        }
        openApplet(lifecycleOwner, url)
    }

    override fun openH5Application(
        lifecycleOwner: LifecycleOwner,
        pageUrl: String,
        map: Map<String, *>?,
        applicationGuid: String
    ) {
        // The caller's map is copied, so adding applicationguid leaves it unchanged;
        // applicationGuid replaces any applicationguid key the map carries.
        val extraParams = HashMap<String, Any?>()
        map?.let {
            extraParams.putAll(it)
        }
        extraParams["applicationguid"] = applicationGuid
        ECRouterHelper(lifecycleOwner)
            .forceLoad(true)
            .pageUrl(pageUrl)
            .withExtraParams(extraParams)
            .route()
    }

    override fun openH5Page(lifecycleOwner: LifecycleOwner, pageUrl: String, map: Map<String, String>?) {
        openApplet(lifecycleOwner, pageUrl, map)
    }


}
