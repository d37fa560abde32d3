/*
 * Builds the settings screen in code: a toolbar with a title and a back control in left slot a,
 * and one text line with the applet id taken from the arguments.
 */
package com.quaralia.ec.view.settings

import android.os.Bundle
import android.widget.TextView
import com.quaralia.base.mvvm.view.BaseMvvmFragment
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity

/**
 * The settings page of the applet "appId".
 */
class ECSettingAppletFragment : BaseMvvmFragment() {

    override fun initView() {
        toolbarHelper.setTitle(getString(R.string.ec_settings))
        toolbarHelper.addLeftView(ECPrimeAuxiliaryView(context).apply {
            // The back control pops only when the host is an ECWebActivity; in any other activity
            // a tap does nothing.
            setOnLeftListener { (activity as? ECWebActivity)?.pop() }
        }, R.id.toolbar_left_a)
        rootBinding.flContainer.addView(TextView(requireContext()).apply {
            setPadding(32, 32, 32, 32)
            // A missing bundle or appId leaves an empty id after the label.
            text = getString(R.string.ec_app_id) + ": " + arguments?.getString("appId").orEmpty()
        })
    }

    companion object {
        fun newInstance(bundle: Bundle? = null) = ECSettingAppletFragment().apply { arguments = bundle }
    }
}
