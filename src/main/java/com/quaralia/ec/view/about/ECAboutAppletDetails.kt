/*
 * Posts the appguid as a JSON body and hands the outcome to the view model's LiveData. postValue
 * lets this suspend function finish on any dispatcher.
 */
package com.quaralia.ec.view.about

import com.google.gson.JsonObject
import com.quaralia.ec.network.ECNetworkRepository

/**
 * Loads the about detail of the applet [appguid] into [viewModel] (its error on failure).
 */
suspend fun loadAppletAboutDetails(appguid: String, viewModel: ECAboutAppletViewModel) {
    runCatching {
        ECNetworkRepository.getApi().getAppletAboutDetails(JsonObject().apply { addProperty("appguid", appguid) })
    }.onSuccess { response ->
        if (response.status?.code == 1 && response.custom != null) {
            viewModel.aboutAppletDetailLiveData.postValue(response.custom)
        } else {
            // A reply is a success only with status code 1 and a non-null custom body. Any other
            // reply becomes an error whose message is the status text, which may be null.
            viewModel.errorLiveData.postValue(Exception(response.status?.text))
        }
    }.onFailure { viewModel.errorLiveData.postValue(Exception(it.message)) }
}
