/*
 * WebSocket contract, reached through ECThirdLibDelegatorRegister.webSocketDelegator, whose
 * core-layer listener is supplied separately via provideActionListener.
 */
package com.quaralia.ec.delegators

/**
 * WebSocket Delegator
 */
interface IECWebSocketDelegator {

    /**
     * 连接 wsUrl
     */
    fun create(wsUrl: String)

    fun destroy()

    /**
     * 提供核心层监听器
     */
    fun provideActionListener(socketActionListener: ECWebSocketActionListener)

}
