package com.quaralia.ec.view

/**
 * The GPS signal icon of an applet page.
 */
enum class GPSStrengthState {
    NO_SIGNAL,
    WEAK,
    STRONG,
    OFF
}
