/*
 * Opens an OkHttp WebSocket on each create call and relays its open, text message, closed and
 * failure events to the listener set through provideActionListener. The listener field is read
 * when each event arrives, so it can be set before or after create. Both fields are protected and
 * visible to subclasses, and destroy closes the current session.
 */
package com.quaralia.ec.business.delegators

import com.quaralia.ec.delegators.ECWebSocketActionListener
import com.quaralia.ec.delegators.IECWebSocketDelegator

import java.util.Random

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket

/**
 * 描述：默认的 WebSocket 通信实现
 */
open class ECDefaultWebSocketDelegator : IECWebSocketDelegator {

    /**
     * Holds the socket from the latest create; it stays null until create is called.
     */
    protected var session: WebSocket? = null
    protected var socketActionListener: ECWebSocketActionListener? = null

    override fun create(wsUrl: String) {
        val client = OkHttpClient()
        val requestBuilder = Request.Builder().apply {
            url(wsUrl)
        }
        val listener: WebSocketListener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socketActionListener?.onOpen()
            }

            // Only text frames are relayed, because the binary onMessage overload is not
            // overridden.
            override fun onMessage(webSocket: WebSocket, text: String) {
                socketActionListener?.onMessage(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                socketActionListener?.onClosed(code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                socketActionListener?.onFailure(t)
            }
        }
        // The socket is built directly with a Random for frame masking and a 100000 ms ping
        // interval; connect starts the handshake asynchronously.
        session = RealWebSocket(requestBuilder.build(), listener, Random(), 100000L).apply {
            connect(client)
        }
    }

    override fun provideActionListener(socketActionListener: ECWebSocketActionListener) {
        this.socketActionListener = socketActionListener
    }

    override fun destroy() {
        // Code 1001 is the standard going-away close code; before create this does nothing, and
        // the field still holds the closed socket afterward.
        session?.close(1001, "GOING_AWAY")
    }

}
