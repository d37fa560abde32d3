package com.quaralia.base.mvvm.viewstate

/**
 * How a pull to refresh ended.
 */
enum class RefreshState {
    SUCCESS,
    FAIL
}
