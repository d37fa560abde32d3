package com.quaralia.ec

import android.app.Application
import android.os.Process
import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.EpointUtil

/**
 * Tells applets (mini apps: "h5://<appId>…" or a page with an app id) from plain H5 pages, and the process.
 */
object ECHelper {

    fun isApplet(url: String?): Boolean = url?.trim()?.replace("\uFEFF", "")?.startsWith("h5://") == true

    fun isApplet(owner: LifecycleOwner?): Boolean = !(owner as? IECApplet)?.provideAppId().isNullOrEmpty()

    /**
     * Weex applets: "h5://weex-…", "h5://….weex" or a bundle URL ending in ".js".
     */
    fun isWeex(url: String): Boolean {
        val host = url.substringAfter("://").substringBefore("/").substringBefore("?")
        return host.startsWith("weex-") || host.endsWith(".weex") || url.substringBefore("?").endsWith(".js")
    }

    fun isMainProcess(): Boolean = getCurrentProcessName() == EpointUtil.getApplication().packageName

    fun getCurrentProcessName(): String = Application.getProcessName() ?: Process.myPid().toString()
}
