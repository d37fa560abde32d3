/*
 * Shows a project privacy dialog in place of the platform flow when the wpl_privacy_mode string
 * resource is "0", and runs the caller's result callback only after that dialog reports success.
 */
package com.quaralia.workarea.impl

import androidx.fragment.app.FragmentManager
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.EpointUtil
import com.quaralia.workarea.R
import com.quaralia.workarea.project.utils.PrivacyAgreementUtils
import com.quaralia.workplatform.service.impl.WplPrivacyServiceImpl
import com.google.gson.JsonObject

class DSWplPrivacyAgreementDialogProviderImpl : WplPrivacyServiceImpl() {

    override fun interceptInitPrivacyDialog(
        supportFragmentManager: FragmentManager,
        result: () -> Unit
    ): Boolean {
        // Any value other than "0" skips the dialog and returns false, so the platform's own
        // handling applies.
        if (EpointUtil.getApplication().getString(R.string.wpl_privacy_mode) == "0") {
            PrivacyAgreementUtils.ShowPrivacyAgreementDialog(object :
                SimpleCallBack<Any> {
                override fun onResponse(obj: Any?) {

                    result()
                }

                override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {

                }
            })

            // True means this method has handled the dialog, and result() is held back until
            // onResponse fires.
            return true
        }


        return false
    }

}
