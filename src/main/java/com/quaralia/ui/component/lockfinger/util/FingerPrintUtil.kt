package com.quaralia.ui.component.lockfinger.util

import com.quaralia.core.util.LocalKVUtil

/**
 * Whether the user turned the fingerprint lock on.
 */
object FingerPrintUtil {
    const val KEY_FINGER_OPEN = "finger_lock_open"

    fun isFingerOpen(): Boolean = "1" == LocalKVUtil.getConfigValue(KEY_FINGER_OPEN)
}
