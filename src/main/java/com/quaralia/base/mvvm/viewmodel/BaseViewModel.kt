package com.quaralia.base.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewstate.ViewState
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * A ViewModel whose subscriptions (autoDispose(this)) end when it is cleared.
 */
open class BaseViewModel : ViewModel(), ScopeProvider {
    private val cleared = CompletableSubject.create()

    /**
     * The page's state (loading, content, empty, error); the page and its state container both observe it.
     */
    val viewStateLiveData = MutableLiveData<ViewState>()

    val errorLiveData = SingleLiveData<Exception>()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        cleared.onComplete()
        super.onCleared()
    }
}
