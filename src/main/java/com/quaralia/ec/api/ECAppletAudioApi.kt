/*
 * Lets the page stop audio playback or recording by posting a stop state to the audio delegator's
 * state live data. Both calls answer success even when no delegator is registered, since each step
 * is null-safe.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.delegators.ECAudioState
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ecapi.annotation.IECApi

/**
 * Audio of the page, through the audio delegator.
 */
open class ECAppletAudioApi : IECApi {

    fun stopPlay(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // postValue hands the state to the main thread, so observers may see it only after the
        // callback below has run.
        ECThirdLibDelegatorRegister.audioDelegator?.provideAudioStateLiveData()?.postValue(ECAudioState.PLAYING_STOP)
        callback?.invokeSuccess()
    }

    fun stopRecord(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        ECThirdLibDelegatorRegister.audioDelegator?.provideAudioStateLiveData()?.postValue(ECAudioState.RECORDING_STOP)
        callback?.invokeSuccess()
    }
}
