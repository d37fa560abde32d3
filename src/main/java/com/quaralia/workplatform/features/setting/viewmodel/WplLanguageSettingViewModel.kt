package com.quaralia.workplatform.features.setting.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.core.rxjava.interceptor.Transformer
import com.uber.autodispose.autoDispose

class WplLanguageSettingViewModel : BaseViewModel() {
    /** Requests still pending. */
    val loadingCountLiveData = MutableLiveData(0)

    /** Whether the tab list came in the current language. */
    val resultLiveData = SingleLiveData<Boolean>()

    /**
     * Reloads the tab list, which the request asks for in the current language and caches for the main page.
     */
    fun getTabList() {
        loadingCountLiveData.value = (loadingCountLiveData.value ?: 0) + 1
        SystemApiCall.getTabList()
            .compose(Transformer.switchSchedulers())
            .doFinally { loadingCountLiveData.value = (loadingCountLiveData.value ?: 1) - 1 }
            .autoDispose(this)
            .subscribe({ resultLiveData.value = true }, { resultLiveData.value = false })
    }
}
