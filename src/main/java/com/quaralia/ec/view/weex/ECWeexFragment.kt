/*
 * Hosts a Weex card view that renders either a direct script URL or an applet resolved by
 * ECWeexViewModel. Launch arguments are read into the fields in beforeInit, and initView and
 * initData then read them. A URL containing ".js" is rendered at once. Any other URL goes through
 * viewModel.loadApplet, and appletResultLiveData later delivers the URL to render. Errors put the
 * view into UNKNOWN_ERROR, which shows multiStateErrorLayout. Its retry runs initData again, and
 * the errorLiveData observer writes the message into it, so initView must have assigned the layout
 * before any error arrives.
 */
package com.quaralia.ec.view.weex

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.base.mvvm.view.BaseMvvmFragment
import com.quaralia.base.mvvm.view.viewBindingProperty
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.databinding.EcFragmentWeexBinding
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.serviceprovider.IECMultiStateServiceProvider
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.quaralia.ec.ui.widget.multistate.IECErrorLayout
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.platform.log.LogCreator
import com.quaralia.platform.log.sGlobalTag
import timber.log.Timber

open class ECWeexFragment: BaseMvvmFragment() {

    val binding: EcFragmentWeexBinding by viewBindingProperty()

    val viewModel: ECWeexViewModel by generateViewModel { ECWeexViewModel() }

    var appId: String? = null

    var pageUrl: String? = null

    /**
     * 有值代表使用apk内置的应用资源来加载
     */
    var assetPath: String? = null

    /**
     * 应用内的起始页面地址，作为env.entry_router_path传给weex
     */
    var entryRouterPath: String? = null

    lateinit var multiStateErrorLayout: IECErrorLayout

    protected val multiStateServiceProvider: IECMultiStateServiceProvider? =
        ECServiceLoader.getNullable(IECMultiStateServiceProvider::class.java)

    override fun beforeInit() {
        appId = arguments?.getString("appId")
        // Strips the first U+FEFF byte-order mark, so a BOM-prefixed URL still parses and matches
        // ".js" below.
        pageUrl = arguments?.getString("pageUrl")?.replaceFirst("\ufeff", "") // remove \ufeff
        assetPath = arguments?.getString("assetPath")
        entryRouterPath = arguments?.getString("entryRouterPath")

        // 兼容普通跳转weex使用H5的自定义scheme
        if (appId.isNullOrEmpty() && !pageUrl.isNullOrEmpty()) {
            val uri = Uri.parse(pageUrl)
            if (uri.scheme == "h5") {
                val host = uri.host
                if (!host.isNullOrEmpty()) {
                    appId = buildString {
                        append(host.substringBeforeLast("."))
                        append(if (pageUrl!!.contains(".weex")) ".weex" else "") // .native不显示指定
                        append(if (pageUrl!!.contains(".local")) ".local" else "")
                    }
                }
            }
        }
        Timber.tag(sGlobalTag).e(LogCreator.create("call??"))
        super.beforeInit()
    }

    override fun initView() {
        binding.wxCardView.bindWith(this)
        if (!appId.isNullOrEmpty()) {
            binding.wxCardView.setAppId(appId!!)
        }
        // A custom layout is used only when the provider exists and accepts this pageUrl;
        // otherwise the default layout with the grey logo is built.
        multiStateErrorLayout = multiStateServiceProvider?.takeIf { it.enableCustomErrorLayout(pageUrl) }?.provideCustomErrorLayout(
            requireContext()
        ) ?: ECErrorLayout(requireContext()).apply { this.ivIcon.setImageResource(com.quaralia.ec.R.drawable.ec_logo_grey) }
        multiStateErrorLayout.provideRetryListener {
            initData()
        }
        (multiStateErrorLayout as? View)?.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rootBinding.multiStateView.addViewByState(ViewState.UNKNOWN_ERROR, this)
        }
    }

    override fun initData() {
        // Any URL containing the substring ".js" skips applet resolution and renders straight away
        // with the content state.
        if (pageUrl?.contains(".js") == true) {
            Timber.tag("EC_Weex").i(LogCreator.create("straight launching ${pageUrl}"))
            val extraOptions = provideExtraOptions()
            viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
            binding.wxCardView.renderByUrl(url = pageUrl!!, options = extraOptions)
        } else {
            Timber.tag("EC_Weex").i(LogCreator.create("launching with appId: $appId"))
            // loadApplet returns without posting anything when appId is null or empty, so the view
            // state stays unchanged.
            viewModel.loadApplet(appId, pageUrl, assetPath)
        }
    }

    override fun observeViewState() {
        super.observeViewState()
        viewModel.errorLiveData.observe(this) {
            multiStateErrorLayout.updateDesc(it.message)
        }
    }

    override fun observeData() {
        // appId is reapplied before each render so the card view matches the applet being
        // launched.
        viewModel.appletResultLiveData.observe(this) {
            val extraOptions = provideExtraOptions()
            Timber.tag("EC_Weex").i(LogCreator.create("try launching: ${it}, extraOptions: $extraOptions"))
            viewModel.viewStateLiveData.postValue(ViewState.CONTENT)
            if (!appId.isNullOrEmpty()) {
                binding.wxCardView.setAppId(appId!!)
            }
            binding.wxCardView.renderByUrl(url = it, options = extraOptions)
        }
    }

    override fun providePageSettings(): FragmentSettingsBean {
        return FragmentSettingsBean(false, false)
    }

    /**
     * 在ECWebActivity中不延迟加载，其余情况延迟加载
     */
    override fun isLazyLoad(): Boolean {
        // Hosted in ECWebActivity, the fragment loads immediately; any other host loads lazily.
        return activity !is ECWebActivity
    }

    /**
     * Open so subclasses can add render options. For example, entryRouterPath "/home" yields
     * {"env": {"entry_router_path": "/home"}}, while null yields an empty map.
     */
    open fun provideExtraOptions(): LinkedHashMap<String, Any?> {
        val result = linkedMapOf<String, Any?>()
        val routerPath = entryRouterPath
        if (routerPath != null) {
            result["env"] = hashMapOf<String, String>("entry_router_path" to routerPath)
        }
        return result
    }

    companion object {
        /**
         * With a null bundle, every argument field stays null, so initData reaches loadApplet,
         * which returns at once.
         */
        fun newInstance(bundle: Bundle? = null): ECWeexFragment {
            val fragment = ECWeexFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
