package com.quaralia.workplatform.service.impl

import com.quaralia.ec.serviceprovider.IECFloatingServiceProvider
import com.quaralia.workplatform.features.init.WplInitActivity

/**
 * Floating applet bubbles show on every activity but the start screen.
 */
class WplECFloatingServiceImpl : IECFloatingServiceProvider {
    override val initActivityName: String? = WplInitActivity::class.java.simpleName
}
