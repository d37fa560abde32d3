package com.quaralia.ec.socket

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.delegators.ECWebSocketActionListener
import com.taobao.weex.WXSDKEngine
import timber.log.Timber

/**
 * The connection to the IDE's debug socket named by an "ecli://<host:port>/…?ideid=…" link. Each message of
 * the IDE tells of a new build: the pages under debugging reload (the engine's reload broadcast).
 */
object ECSocketManager {

    fun tryConnect(url: String?) {
        val address = url?.replace("\uFEFF", "")?.removePrefix("ecli://")?.substringBefore("?") ?: return
        val delegator = ECThirdLibDelegatorRegister.webSocketDelegator ?: return
        delegator.provideActionListener(object : ECWebSocketActionListener {
            override fun onOpen() = Unit.also { Timber.tag("EC_Socket").i("connected $address") }
            override fun onMessage(text: String) {
                Timber.tag("EC_Socket").i(text)
                WXSDKEngine.reload(EpointUtil.getApplication(), false)
            }
            override fun onClosed(code: Int, reason: String) = Unit.also { Timber.tag("EC_Socket").i("closed $code $reason") }
            override fun onFailure(t: Throwable) = Unit.also { Timber.tag("EC_Socket").w(t) }
        })
        delegator.create("ws://$address")
    }
}
