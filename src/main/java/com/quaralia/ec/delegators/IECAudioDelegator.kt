package com.quaralia.ec.delegators

import com.quaralia.base.mvvm.event.SingleLiveData

/**
 * Records and plays audio for the pages; reports what it is doing.
 */
interface IECAudioDelegator {
    fun provideAudioStateLiveData(): SingleLiveData<ECAudioState>
}
