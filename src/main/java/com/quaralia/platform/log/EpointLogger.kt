package com.quaralia.platform.log

import timber.log.Timber
import java.util.function.Supplier

/**
 * Tag shared by the app's Timber logs.
 */
const val sGlobalTag = "Epoint"

/**
 * The app's logger: Timber planted only when logging is on.
 */
object EpointLogger {
    @JvmStatic
    fun init(debug: Boolean) {
        Timber.uprootAll()
        if (debug) {
            Timber.plant(Timber.DebugTree())
        }
    }

    /**
     * A log line with the calling thread's name.
     */
    @JvmStatic
    fun create(msg: Any?): String = "[${Thread.currentThread().name}] $msg"

    @JvmName("createSelf")
    fun Any?.create(): String = create(this)

    @JvmStatic
    fun d(supplier: Supplier<String?>) {
        Timber.tag(sGlobalTag).d(create(supplier.get()))
    }
}

object LogCreator {
    @JvmStatic
    fun create(msg: Any?): String = EpointLogger.create(msg)
}
