package com.quaralia.ec.business.delegators

import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.delegators.ECAudioState
import com.quaralia.ec.delegators.IECAudioDelegator

/**
 * The audio state the audio API reports and the page's reminders show.
 */
class ECDefaultAudioDelegator : IECAudioDelegator {
    private val audioStateLiveData = SingleLiveData<ECAudioState>()

    override fun provideAudioStateLiveData() = audioStateLiveData
}
