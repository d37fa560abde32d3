package com.quaralia.ec.delegators

/**
 * WebSocket Delegator
 */
interface IECWebSocketDelegator {

    /**
     * wsUrl is nullable, so implementations must accept a null address.
     */
    fun create(wsUrl: String?)

    fun destroy()

    /**
     * 提供核心层监听器
     */
    fun provideActionListener(socketActionListener: ECWebSocketActionListener)

}
