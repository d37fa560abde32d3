package com.quaralia.workplatform.service.impl

import com.quaralia.platform.service.providers.base.IProvider

/**
 * The app-start init service; the app registers its subclass under META-INF/services.
 */
open class WplInitServiceImpl : IProvider {
    open fun personalInit() {}
}
