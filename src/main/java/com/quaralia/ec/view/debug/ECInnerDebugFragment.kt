package com.quaralia.ec.view.debug

import android.os.Bundle
import com.quaralia.ec.view.ECWebFragment

/**
 * A page of an applet under inner debugging: the pages it opens stay in the debug scheme
 * (h5://<appId>.ecdebug:inner?<url>).
 */
open class ECInnerDebugFragment : ECWebFragment() {
    companion object {
        fun newInstance(bundle: Bundle? = null) = ECInnerDebugFragment().apply { arguments = bundle }
    }
}
