package com.quaralia.workplatform.service.impl

import androidx.fragment.app.FragmentManager
import com.quaralia.platform.service.providers.base.IProvider

/**
 * The privacy consent at start; the app registers its subclass under META-INF/services.
 */
open class WplPrivacyServiceImpl : IProvider {
    /**
     * Returns true when it takes over the start: [result] is then called once the consent is given.
     * False lets the start go on at once.
     */
    open fun interceptInitPrivacyDialog(supportFragmentManager: FragmentManager, result: () -> Unit): Boolean = false
}
