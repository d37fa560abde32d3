/*
 * Draws every newly created activity in grays while the stored gray_mode flag is "1", by
 * registering itself for the application's activity lifecycle callbacks.
 */
package com.quaralia.workplatform.helper

import android.app.Activity
import android.app.Application
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import com.quaralia.core.util.LocalKVUtil

/**
 * Gray mode: while on, every activity's window is drawn in grays.
 */
object WplGrayModeHelper : Application.ActivityLifecycleCallbacks {
    private const val KEY_GRAY_MODE = "gray_mode"

    /**
     * Must be called once with the application; activities created before it runs are not
     * filtered.
     */
    fun init(application: Application) = application.registerActivityLifecycleCallbacks(this)

    /**
     * The flag is read only when an activity is created, so a change affects activities opened
     * afterwards, not ones already on screen.
     */
    fun changeGrayMode(mode: String) = LocalKVUtil.setConfigValue(KEY_GRAY_MODE, mode)

    fun isGrayMode(): Boolean = "1" == LocalKVUtil.getConfigValue(KEY_GRAY_MODE)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (isGrayMode()) {
            // Saturation 0 maps every color to gray, and the paint applies to the whole decor view
            // through a hardware layer.
            val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
            activity.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
