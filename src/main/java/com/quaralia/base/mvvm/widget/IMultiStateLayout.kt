package com.quaralia.base.mvvm.widget

/**
 * A view of the state container that shows a description (error or empty text).
 */
interface IMultiStateLayout {
    fun updateDesc(desc: String?)
}
