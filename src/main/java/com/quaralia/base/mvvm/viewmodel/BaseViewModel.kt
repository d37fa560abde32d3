package com.quaralia.base.mvvm.viewmodel

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * A ViewModel whose subscriptions (autoDispose(this)) end when it is cleared.
 */
open class BaseViewModel : ViewModel(), ScopeProvider {
    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        cleared.onComplete()
        super.onCleared()
    }
}
