/*
 * Wraps an ECLauncher built for the same scope and app id. Each listener method forwards to that
 * launcher and returns this object, so calls can be chained before cardLaunch. The detail listener
 * is adapted from the launcher's detail type to a card detail entity by copying seven fields.
 */
package com.quaralia.ec.core.launcher

import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.core.launcher.domain.ECFileProgressBean
import com.quaralia.ec.network.domain.ECAppletCardDetailEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Launches a Weex card applet the way [ECLauncher] launches an applet (detail, download, check, unzip,
 * config) and hands on its bundle URL.
 */
class ECWeexCardLauncher(scope: CoroutineScope, private val appId: String) {

    private val launcher = ECLauncher(scope, appId)

    fun downloadListener(listener: (ECFileProgressBean) -> Unit) = apply { launcher.downloadListener(listener) }

    fun unzipListener(listener: (ECFileProgressBean) -> Unit) = apply { launcher.unzipListener(listener) }

    fun errorListener(listener: (Throwable) -> Unit) = apply { launcher.errorListener(listener) }

    fun configListener(listener: (ECConfigBean) -> Unit) = apply { launcher.configListener(listener) }

    fun appletCardDetailListener(listener: (ECAppletCardDetailEntity) -> Unit) = apply {
        launcher.appletDetailListener {
            listener(ECAppletCardDetailEntity(it.appguid, it.appid, it.name, it.icon, it.version, it.downloadurl, it.md5))
        }
    }

    /**
     * An app id containing ".local" anywhere sets isFromAsset; e.g. "demo.local" passes true and
     * "demo" passes false. The callback receives the launcher's result string.
     */
    fun cardLaunch(callback: (String) -> Unit) = launcher.launch(isFromAsset = appId.contains(".local"), resultCallback = callback)
}
