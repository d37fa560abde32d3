package com.quaralia.ec.weex

import com.google.gson.JsonParser
import com.quaralia.ec.delegators.ECWebSocketActionListener
import com.quaralia.ec.delegators.IECThirdLibDelegatorServiceProvider
import com.quaralia.ec.ecservice.ECServiceLoader
import timber.log.Timber

/**
 * Hot reload of a Weex page under development: listens on the devtool's socket [wsUrl] (a web socket delegator of
 * its own) and hands its commands to [listener]: {"method":"WXReload"} reloads the page,
 * {"method":"WXReloadBundle","params":"<bundleUrl>"} renders that bundle.
 */
class ECWeexHotReloadManager(wsUrl: String, private val listener: ActionListener) {

    interface ActionListener {
        fun reload()
        fun render(bundleUrl: String)
    }

    private val delegator = ECServiceLoader.getNullable(IECThirdLibDelegatorServiceProvider::class.java)?.provideWebSocketDelegator()

    init {
        delegator?.provideActionListener(object : ECWebSocketActionListener {
            override fun onOpen() = Unit.also { Timber.tag("EC_Weex").i("hot reload connected $wsUrl") }

            override fun onMessage(text: String) {
                val message = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                when (message.get("method")?.asString) {
                    "WXReload" -> listener.reload()
                    "WXReloadBundle" -> message.get("params")?.asString?.let { listener.render(it) }
                }
            }

            override fun onClosed(code: Int, reason: String) = Unit.also { Timber.tag("EC_Weex").i("hot reload closed $code $reason") }

            override fun onFailure(t: Throwable) = Unit.also { Timber.tag("EC_Weex").w(t) }
        })
        delegator?.create(wsUrl)
    }

    fun destroy() {
        delegator?.destroy()
    }
}
