package com.quaralia.ec.view

/**
 * Ongoing device use an applet page shows a reminder of.
 */
enum class RemindState {
    STATE_LOCATION,
    STATE_RECORD,
    STATE_PLAY
}
