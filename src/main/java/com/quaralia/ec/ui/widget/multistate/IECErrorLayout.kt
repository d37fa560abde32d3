package com.quaralia.ec.ui.widget.multistate

import com.quaralia.base.mvvm.widget.IMultiStateLayout

/**
 * A page's error view: its text and retry action.
 */
interface IECErrorLayout : IMultiStateLayout {
    fun provideRetryListener(listener: () -> Unit)
}
