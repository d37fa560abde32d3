/*
 * Bound service that takes slot-state messages from keep-alive screens through a Messenger whose
 * handler runs on the main looper. A what=1 message passes its processName and message strings to
 * ECProcessManager.updateAliveMap. A what=2 query is answered on msg.replyTo with a what=3 message
 * whose Bundle copies the companion aliveMap.
 */
package com.quaralia.ec.process

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.quaralia.platform.log.sGlobalTag
import com.quaralia.platform.log.LogCreator

import timber.log.Timber

/**
 * desc 基于Messenger实现跨进程通信的后台Service
 */
class ECMessengerService : Service() {

    companion object {
        /**
         * Keys are Ints; the query reply turns each into its string form for use as a Bundle key.
         */
        private val aliveMap = HashMap<Int, String>()

        fun getAliveMap() = aliveMap
    }

    private val messenger =
        Messenger(ECProcessHandler())

    class ECProcessHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg?.what) {
                1 -> {
                    Timber.tag(sGlobalTag).e(LogCreator.create("update on service"))
                    //接收消息
                    val bundle = msg.obj as Bundle?
                    val processName = bundle?.getString("processName") ?: ""
                    // A missing Bundle gives processName "" and message "hang"; updateAliveMap
                    // ignores the empty name, so nothing changes.
                    val receiveMessage = bundle?.getString("message") ?: "hang"
                    ECProcessManager.updateAliveMap(processName, receiveMessage)
                }
                2 -> {
                    //接收查询消息
                    Timber.tag(sGlobalTag).e(LogCreator.create("query on service"))
                    val replyMessageTo = msg.replyTo
                    val replyMsg = Message()
                    replyMsg.what = 3
                    //发送消息
                    val replyMessageData = Bundle()
                    getAliveMap().keys.forEach {
                        replyMessageData.putString(
                            it.toString(),
                            getAliveMap()[it]
                        )
                    }
                    replyMsg.obj = replyMessageData
                    replyMessageTo.send(replyMsg)
                }
            }
        }
    }

    /**
     * Every binding gets the same Messenger binder, so all clients share one handler.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }
}
