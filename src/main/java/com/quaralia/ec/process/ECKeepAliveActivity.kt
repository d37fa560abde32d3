/*
 * Base for the ECAlive web screens, which report their slot state to ECMessengerService over a
 * Messenger. onCreate binds to the service with BIND_AUTO_CREATE. Once connected, a what=1 message
 * carries the subclass's slot name and the page URL, or else the app id, or else "busy". onDestroy
 * sends "hang" for the same slot before unbinding, so the slot reads as idle again. Back presses
 * only move the task to the back, so the screen is kept rather than finished.
 */
package com.quaralia.ec.process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.quaralia.ec.view.ECWebActivity
import com.quaralia.platform.log.sGlobalTag
import com.quaralia.platform.log.LogCreator

import timber.log.Timber

/**
 * desc 保活基类
 */
abstract class ECKeepAliveActivity : ECWebActivity() {

    private var serviceMessenger: Messenger? = null

    private val activityMessenger: Messenger =
        Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
            }
        })

    /**
     * Holds the service Messenger only while connected; onServiceDisconnected clears it, so
     * onDestroy then skips its final report.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            serviceMessenger = Messenger(service)
            Timber.tag(sGlobalTag).e(LogCreator.create("${this@ECKeepAliveActivity.javaClass.simpleName} connected"))
            serviceMessenger?.run {
                val msg = Message()
                msg.what = 1
                msg.obj = Bundle().apply {
                    putString("processName", provideAliveProcessName())
                    // The pageUrl extra wins over appId; with neither, "busy" still marks the slot
                    // as taken, since only "hang" counts as idle.
                    putString(
                        "message",
                        intent.getStringExtra("pageUrl") ?: intent.getStringExtra("appId") ?: "busy"
                    )
                }
                send(msg)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceMessenger = null
            Timber.tag(sGlobalTag).e(LogCreator.create("${this@ECKeepAliveActivity.javaClass.simpleName} disconnected"))
        }
    }

    /**
     * Must return one of ECProcessManager's five slot keys, otherwise the service's update is
     * ignored.
     */
    abstract fun provideAliveProcessName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindToMessageService()
    }

    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    private fun bindToMessageService() {
        val intent = Intent(this, ECMessengerService::class.java)
        intent.action = "com.quaralia.ec.process.alive"
        this.bindService(
            intent,
            connection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onDestroy() {
        Timber.tag(sGlobalTag).i(LogCreator.create("${javaClass.simpleName} destroy"))
        // Sent before unbindService so the report goes out while still bound.
        serviceMessenger?.let {
            val msg = Message()
            msg.what = 1
            msg.obj = Bundle().apply {
                putString("processName", provideAliveProcessName())
                putString("message", "hang")
            }
            it.send(msg)
        }
        unbindService(connection)
        super.onDestroy()
    }
}
