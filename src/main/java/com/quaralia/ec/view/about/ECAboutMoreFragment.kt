/*
 * Shows the "more information" page for an applet. It uses the same "detail" JSON argument and the
 * same view model as the about fragment. initView parses the JSON, initData requests details by
 * appguid, and observeData fills four text fields. The toolbar offers only a left close/home
 * control, which pops the page.
 */
package com.quaralia.ec.view.about

import android.graphics.Color
import android.os.Bundle
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.base.mvvm.view.BaseMvvmFragment
import com.quaralia.base.mvvm.view.viewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.databinding.EcActivityMoreBinding
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.google.gson.Gson

class ECAboutMoreFragment : BaseMvvmFragment() {

    companion object {
        fun newInstance(bundle: Bundle? = null): ECAboutMoreFragment {
            val fragment = ECAboutMoreFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    val binding by viewBindingProperty<EcActivityMoreBinding>()
    val viewModel: ECAboutAppletViewModel by generateViewModel { ECAboutAppletViewModel::class.java }

    private var detailEntity: ECAppletDetailEntity? = null

    override fun providePageSettings(): FragmentSettingsBean =
        FragmentSettingsBean(isEnableToolbarModule = true, isImmersiveStatusBar = true)

    override fun initView() {
        initToolbar()

        // A missing or empty string leaves detailEntity null, so initData makes no request and the
        // fields stay empty.
        val detailStr = arguments?.getString("detail")
        if (!detailStr.isNullOrEmpty()) {
            detailEntity = Gson().fromJson(detailStr, ECAppletDetailEntity::class.java)
        }
    }

    override fun initData() {
        // Runs the fetch only for a non-empty appguid. `this` here is that string.
        detailEntity?.appguid?.run {
            if (!isNullOrEmpty()) {
                viewModel.getAppletAboutDetails(this)
            }
        }
    }

    override fun observeData() {
        // Maps fetched fields onto the labels: applicationname to developer, appkey to app id,
        // classifyname to service type and applicationdesc to service term.
        viewModel.aboutAppletDetailLiveData.observe(this) {
            binding.tvDeveloper.text = it.applicationname
            binding.tvAppId.text = it.appkey
            binding.tvServiceType.text = it.classifyname
            binding.tvServiceTerm.text = it.applicationdesc
        }
    }

    private fun initToolbar() {
        getToolbarHelper().setBackgroundColor(Color.WHITE)
        getToolbarHelper().enableDivider(false)
        getToolbarHelper().setTitle(getString(R.string.ec_more_information))

        val left = ECPrimeAuxiliaryView(context, hasBack = false, hasClose = true, hasHome = true)
        left.setOnLeftListener { popBack() }
        getToolbarHelper().addLeftView(left, R.id.toolbar_left_a)
    }

    /**
     * Does nothing if the host activity is not an ECWebActivity.
     */
    private fun popBack() {
        (activity as? ECWebActivity)?.pop()
    }
}
