/*
 * Supplies the business WebView setup for ECWebFragment: an ECBusinessWebViewClient, no custom
 * chrome client and no extra settings. Most of the work is in provideLifecycleEventObserver. When
 * the owner is an ECWebFragment, it tags the user agent, registers an always-on observer on the
 * applet config LiveData, and may rewrite the page URL through the cookie helper. That
 * registration is undone only if the returned observer receives ON_DESTROY.
 */
package com.quaralia.ec.business.service.impl

import android.webkit.WebSettings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.ec.business.util.ECBusinessCookieHelper
import com.quaralia.ec.business.view.ECBusinessWebViewClient
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.serviceprovider.IECWebFragmentServiceProvider
import com.quaralia.ec.ui.widget.ECWebChromeClient
import com.quaralia.ec.ui.widget.ECWebViewClient
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider

import java.lang.ref.WeakReference

class ECBusinessWebFragmentServiceImpl : IECWebFragmentServiceProvider {

    /**
     * Looked up once per instance and may be null, in which case the cookie check below never
     * passes.
     */
    private val mCommonInfoProvider =
        EpointServiceLoader.getNullable(ICommonInfoProvider::class.java)

    override fun provideWebViewClient(webFragmentRef: WeakReference<ECWebFragment>): ECWebViewClient {
        return ECBusinessWebViewClient(webFragmentRef)
    }

    override fun provideWebChromeClient(
        webFragmentRef: WeakReference<ECWebFragment>
    ): ECWebChromeClient? {
        return null
    }

    override fun provideWebViewCustomSettings(settings: WebSettings) {
    }

    override fun provideLifecycleEventObserver(lifecycleOwner: LifecycleOwner): LifecycleEventObserver {

        // Declared outside the if so the ON_DESTROY branch can unregister it; stays null when the
        // owner is not an ECWebFragment.
        var configBeanObserver: Observer<ECConfigBean>? = null
        var viewStateObserver: Observer<ViewState>? = null

        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.wvContainer.settings.let {
                // Appends on every call, so running this twice for the same WebView adds the
                // marker twice.
                it.userAgentString += " EpointEJS/M7_4.2.3"
            }
            lifecycleOwner.let {
                configBeanObserver = Observer {
                    //seamlessUpdate 支持下次使用更新 ，
                    if (it.updateType == "nexttime" && (lifecycleOwner.pageUrl?.contains("istab") == true && lifecycleOwner.pageUrl?.startsWith("file://") != true)) {
                        lifecycleOwner.viewModel.viewStateLiveData.setValue(
                            ViewState.LOADING
                        )
                    }
                }
                // observeForever is not tied to any lifecycle, so this registration lasts until
                // the removeObserver call on ON_DESTROY.
                it.viewModel.appletConfigLiveData.observeForever(configBeanObserver)

                val cookieUrl =
                    LocalKVUtil.getConfigValue("oauth-rest-path")
                // The page URL is replaced only when the provider mode is cookie, pageUrl is
                // non-empty and oauth-rest-path is configured.
                if ("cookie" == mCommonInfoProvider?.oauthMobileAuthorize && lifecycleOwner.pageUrl?.isNotEmpty() == true && cookieUrl.isNotEmpty()) {
                    lifecycleOwner.pageUrl = ECBusinessCookieHelper.setCookies(lifecycleOwner.pageUrl)
                }
            }
        }

        // Only ON_DESTROY is acted on; every other event is ignored.
        return LifecycleEventObserver { source, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    if (lifecycleOwner is ECWebFragment) {
                        configBeanObserver?.let {
                            lifecycleOwner.viewModel.appletConfigLiveData.removeObserver(it)
                        }
                        viewStateObserver?.let {
                            lifecycleOwner.viewModel.viewStateLiveData.removeObserver(it)
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

}
