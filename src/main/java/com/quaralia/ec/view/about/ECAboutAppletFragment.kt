/*
 * Shows an applet's "about" page, built from a JSON string passed under the "detail" argument.
 * initView parses that string into detailEntity and wires the icon, buttons and rows. initData
 * fetches fuller details by appguid and builds the more-menu, and observeData writes the fetched
 * details into the views. Share and menu actions are passed on with the applet's appid to an
 * optional service provider. The "more information" row pushes ECAboutMoreFragment with the same
 * JSON string.
 */
package com.quaralia.ec.view.about

import android.graphics.Color
import android.os.Bundle
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.base.mvvm.view.BaseMvvmFragment
import com.quaralia.base.mvvm.view.viewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.databinding.EcFragmentAboutAppletBinding
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECAboutAppletServiceProvider
import com.quaralia.ec.ui.widget.dialog.factory.ECDialogFactory
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.google.gson.Gson

class ECAboutAppletFragment : BaseMvvmFragment() {

    companion object {
        /**
         * The bundle should carry the applet JSON under "detail"; with a null bundle, detailEntity
         * stays null and the page shows no applet data.
         */
        fun newInstance(bundle: Bundle? = null): ECAboutAppletFragment {
            val fragment = ECAboutAppletFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Event names sent with the appid to onAboutEventCall: the share button sends EVENT_SHARE,
         * and the default menu sends the other three.
         */
        const val EVENT_ADD_APPLET = "addApplet"
        const val EVENT_SETTINGS = "settings"
        const val EVENT_FEEDBACK = "feedback"
        const val EVENT_SHARE = "share"
    }

    val binding by viewBindingProperty<EcFragmentAboutAppletBinding>()
    val viewModel: ECAboutAppletViewModel by generateViewModel { ECAboutAppletViewModel::class.java }

    /**
     * Maps each menu label to its action and stays null until initData runs. Because LinkedHashMap
     * keeps insertion order, a position in the list of keys points to the same entry in values.
     */
    private var moreMenuList: LinkedHashMap<String, (() -> Unit)>? = null
    /**
     * May be null; every use goes through ?., so with no provider the share button and default
     * menu items do nothing, and the default menu is kept.
     */
    private val aboutEventServiceProvider =
        ECServiceLoader.getNullable(IECAboutAppletServiceProvider::class.java)
    /**
     * Set only in initView and read later by initData and the click handlers; it stays null when
     * "detail" is missing or empty.
     */
    private var detailEntity: ECAppletDetailEntity? = null

    override fun providePageSettings(): FragmentSettingsBean =
        FragmentSettingsBean(isEnableToolbarModule = true, isImmersiveStatusBar = true)

    override fun initView() {
        initToolbar()

        // An absent or empty string skips parsing, so the icon load below receives a null icon and
        // no detail fetch happens.
        val detailStr = arguments?.getString("detail")
        if (!detailStr.isNullOrEmpty()) {
            detailEntity = Gson().fromJson(detailStr, ECAppletDetailEntity::class.java)
        }

        ECThirdLibDelegatorRegister.imageDelegator?.loadImage(
            requireContext(), detailEntity?.icon, binding.ivIcon, null, null
        )
        binding.tvInto.setOnClickListener {
            popBack()
        }
        binding.tvShare.setOnClickListener {
            aboutEventServiceProvider?.onAboutEventCall(detailEntity?.appid, EVENT_SHARE)
        }
        binding.llTeam.setMainTitle(getString(R.string.ec_develop_team))
        binding.llTeam.setRightStyle(2)
        binding.llMore.setMainTitle(getString(R.string.ec_more_information))
        binding.llMore.setRightStyle(1)
        // Passes the raw JSON string, not the parsed entity, so the pushed fragment parses it
        // again itself.
        binding.llMore.setOnClickListener {
            (activity as ECWebActivity).push(fragment = ECAboutMoreFragment.newInstance(Bundle().apply {
                putString("detail", detailStr)
            }))
        }
    }

    override fun initData() {
        // Depends on initView having parsed detailEntity first. Here `this` is the appguid string,
        // and a null or empty appguid means no request.
        detailEntity?.appguid?.run {
            if (!isNullOrEmpty()) {
                viewModel.getAppletAboutDetails(this)
            }
        }

        val defaultMenuList: LinkedHashMap<String, () -> Unit> = linkedMapOf(
            getString(R.string.ec_add_to_my_applet) to {
                aboutEventServiceProvider?.onAboutEventCall(detailEntity?.appid, EVENT_ADD_APPLET)
            },
            getString(R.string.ec_settings) to {
                aboutEventServiceProvider?.onAboutEventCall(detailEntity?.appid, EVENT_SETTINGS)
            },
            getString(R.string.ec_feedback) to {
                aboutEventServiceProvider?.onAboutEventCall(detailEntity?.appid, EVENT_FEEDBACK)
            }
        )
        // The service provider may replace the default menu; fall back to it otherwise
        moreMenuList = aboutEventServiceProvider?.resetMoreMenuList(detailEntity?.appid, defaultMenuList)
            ?: defaultMenuList
    }

    override fun observeData() {
        // Each emitted detail overwrites the title, the description and the team row's right-hand
        // text.
        viewModel.aboutAppletDetailLiveData.observe(this) {
            binding.tvTitle.text = it.applicationname
            binding.content.text = it.applicationdesc
            binding.llTeam.setRightTitle(it.source)
        }
    }

    private fun initToolbar() {
        getToolbarHelper().setBackgroundColor(Color.WHITE)
        getToolbarHelper().enableDivider(false)
        getToolbarHelper().setTitle(getString(R.string.ec_about_applet))

        val left = ECPrimeAuxiliaryView(context, hasBack = false, hasClose = true, hasHome = true)
        left.setOnLeftListener { popBack() }
        getToolbarHelper().addLeftView(left, R.id.toolbar_left_a)

        // The more menu lists moreMenuList (the provider's or the default) and runs the item chosen.
        val right = ECPrimeAuxiliaryView(context, hasBack = false, hasClose = false)
        right.ivMain.setImageResource(R.drawable.ec_ic_h5_more_dark)
        right.setOnLeftListener {
            // A null menu means the tap does nothing. With the default menu, choosing position 1
            // runs values.elementAt(1), the settings action.
            moreMenuList?.let { menu ->
                ECDialogFactory.createBottomList(requireContext(), menu.keys.toList(), { _, _, position ->
                    menu.values.elementAt(position).invoke()
                }, {}).show()
            }
        }
        getToolbarHelper().addRightView(right, R.id.toolbar_right_a)
    }

    /**
     * The safe cast means nothing happens when the host activity is not an ECWebActivity.
     */
    private fun popBack() {
        (activity as? ECWebActivity)?.pop()
    }
}
