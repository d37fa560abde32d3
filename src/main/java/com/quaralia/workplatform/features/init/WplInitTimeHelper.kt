package com.quaralia.workplatform.features.init

import android.os.SystemClock
import timber.log.Timber

/**
 * Start-up timing log: each step with the milliseconds since the first.
 */
object WplInitTimeHelper {
    private const val TAG = "WplInit"
    private var startTime = 0L

    fun dTag(step: String) {
        if (startTime == 0L) {
            startTime = SystemClock.elapsedRealtime()
        }
        Timber.tag(TAG).d("$step +${SystemClock.elapsedRealtime() - startTime}ms")
    }

    fun end(step: String) {
        dTag(step)
        startTime = 0L
    }
}
