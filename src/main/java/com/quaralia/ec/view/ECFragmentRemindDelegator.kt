package com.quaralia.ec.view

import android.view.View
import android.widget.ImageView
import com.quaralia.ec.R

/**
 * The reminders (location, recording, playing) and GPS signal an applet page shows; the "more" menu
 * lists the active ones.
 */
class ECFragmentRemindDelegator(private val fragment: ECWebFragment) {

    private val reminds = LinkedHashSet<RemindState>()

    var gpsStrength: GPSStrengthState = GPSStrengthState.OFF
        private set

    fun provideRemindList(): List<RemindState> = reminds.toList()

    fun updateRemindState(state: RemindState, show: Boolean) {
        if (show) reminds.add(state) else reminds.remove(state)
    }

    /**
     * Shows the GPS icon of [state] at the right of the toolbar (grey: no signal, orange: weak, green: strong);
     * OFF removes it.
     */
    fun updateGPSStrength(state: GPSStrengthState) {
        gpsStrength = state
        val icon = when (state) {
            GPSStrengthState.NO_SIGNAL -> R.drawable.ec_ic_gps_no_signal
            GPSStrengthState.WEAK -> R.drawable.ec_ic_gps_weak
            GPSStrengthState.STRONG -> R.drawable.ec_ic_gps_strong
            GPSStrengthState.OFF -> null
        }
        val container = fragment.toolbarBinding.rightContainer
        if (icon == null) {
            container.findViewById<View>(R.id.ec_gps_signal)?.let { container.removeView(it) }
        } else {
            fragment.toolbarHelper.addRightView(ImageView(fragment.requireContext()).apply {
                setImageResource(icon)
                contentDescription = state.name
                scaleType = ImageView.ScaleType.CENTER
            }, R.id.ec_gps_signal)
        }
    }

    fun destroy() {
        reminds.clear()
    }
}
