/*
 * Shows a temporary bar over a Fragment's or Activity's content view, with a message and an
 * optional button, at the bottom, centre or top. The bar goes away after the given duration in
 * milliseconds or when its button is pressed, whichever comes first. An owner without an activity,
 * or an activity without a content view, shows nothing.
 */
package com.quaralia.ec.business.util

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * A bar over the page with a message and a button, shown for a while.
 */
object ECSnackBarUtil {

    /**
     * Indexed by iconType; an index outside 0..2 shows no icon.
     */
    private val icons = arrayOf("✗", "✓", "✉")

    /**
     * @param location 0 bottom, 1 centre, 2 top
     * @param iconType 0 error, 1 success, 2 message
     * @param onClick runs when the button is pressed (the bar closes)
     */
    fun showSnackBar(owner: LifecycleOwner, message: String?, buttonName: String?, duration: Int, location: Int, iconType: Int, onClick: () -> Unit) {
        val activity = (owner as? Fragment)?.activity ?: owner as? Activity ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val bar = LinearLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#E0333333"))
            setPadding(32, 16, 16, 16)
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(activity).apply {
                // Example: iconType 1 with message "Saved" shows "✓ Saved"; iconType 5 shows "
                // Saved" with a leading space.
                text = "${icons.getOrElse(iconType) { "" }} ${message ?: ""}"
                setTextColor(Color.WHITE)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        if (!buttonName.isNullOrEmpty()) {
            bar.addView(Button(activity).apply {
                text = buttonName
                // The bar is removed before onClick runs.
                setOnClickListener { content.removeView(bar); onClick() }
            })
        }
        // Any location other than 1 or 2 falls back to the bottom.
        val gravity = when (location) { 1 -> Gravity.CENTER; 2 -> Gravity.TOP; else -> Gravity.BOTTOM }
        // The content view lays out its children as a FrameLayout, so this gravity decides where
        // the bar sits.
        content.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        // duration is in milliseconds; removing a bar the button has already removed has no
        // effect.
        Handler(Looper.getMainLooper()).postDelayed({ content.removeView(bar) }, duration.toLong())
    }
}
