/*
 * Start and stop states for recording and for playing, four in all.
 */
package com.quaralia.ec.delegators

enum class ECAudioState {
    RECORDING_START,
    RECORDING_STOP,
    PLAYING_START,
    PLAYING_STOP
}
