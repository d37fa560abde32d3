package com.quaralia.ui.component.lockpattern.util

import com.quaralia.core.util.LocalKVUtil

/**
 * Whether the user turned the gesture (pattern) lock on.
 */
object LockPatternUtil {
    const val KEY_LOCKPATTERN_OPEN = "lockpattern_open"

    fun isLockpatternOpen(): Boolean = "1" == LocalKVUtil.getConfigValue(KEY_LOCKPATTERN_OPEN)
}
