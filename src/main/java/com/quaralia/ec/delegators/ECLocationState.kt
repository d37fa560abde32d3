/*
 * Two states, starting and stopping, for location.
 */
package com.quaralia.ec.delegators

enum class ECLocationState {
    STARTING,
    STOPPING
}
