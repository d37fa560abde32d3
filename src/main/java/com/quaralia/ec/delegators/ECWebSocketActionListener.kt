package com.quaralia.ec.delegators

/**
 * Events of a web socket opened through [IECWebSocketDelegator].
 */
interface ECWebSocketActionListener {
    fun onOpen()
    fun onMessage(text: String)
    fun onClosed(code: Int, reason: String)
    fun onFailure(t: Throwable)
}
