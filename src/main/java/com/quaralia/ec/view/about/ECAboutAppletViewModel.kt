/*
 * Starts the about-details load for one appguid in viewModelScope, passing this view model to
 * loadAppletAboutDetails. Both about fragments observe aboutAppletDetailLiveData for the result.
 */
package com.quaralia.ec.view.about

import androidx.lifecycle.viewModelScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import kotlinx.coroutines.launch

class ECAboutAppletViewModel : BaseViewModel() {
    val aboutAppletDetailLiveData = SingleLiveData<ECAboutAppletEntity>()

    fun getAppletAboutDetails(appguid: String) {
        viewModelScope.launch {
            loadAppletAboutDetails(appguid, this@ECAboutAppletViewModel)
        }
    }

}
