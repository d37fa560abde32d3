package com.quaralia.ec.util.screenshot.wvscreen

import android.content.Intent

/**
 * Keeps the screen-capture permission result an activity got, for the next screen capture.
 */
class ActivityScreenShotUtils private constructor() {

    var resultCode: Int = 0
        private set
    var resultData: Intent? = null
        private set

    fun takeScreenShotResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.resultCode = resultCode
        this.resultData = data
    }

    companion object {
        private val shared by lazy { ActivityScreenShotUtils() }

        @JvmStatic
        fun getSingleton(): ActivityScreenShotUtils = shared
    }
}
