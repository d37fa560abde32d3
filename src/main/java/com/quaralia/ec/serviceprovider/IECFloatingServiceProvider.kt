package com.quaralia.ec.serviceprovider

import com.quaralia.ec.ecservice.base.IECServiceProvider

/**
 * Floating applet bubbles: the activity (by part of its name) that shows none.
 */
interface IECFloatingServiceProvider : IECServiceProvider {
    val initActivityName: String?
}
