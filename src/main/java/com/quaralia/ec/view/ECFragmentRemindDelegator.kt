package com.quaralia.ec.view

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

    fun updateGPSStrength(state: GPSStrengthState) {
        gpsStrength = state
    }

    fun destroy() {
        reminds.clear()
    }
}
