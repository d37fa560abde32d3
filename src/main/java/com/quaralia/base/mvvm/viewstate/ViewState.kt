package com.quaralia.base.mvvm.viewstate

/**
 * What a page's state container shows.
 */
enum class ViewState {
    LOADING,
    CONTENT,
    EMPTY,
    UNKNOWN_ERROR
}
