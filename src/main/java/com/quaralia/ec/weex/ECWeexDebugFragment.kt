/*
 * Debug variant of the Weex page that re-renders its card view whenever a development tool asks it
 * to. In a debuggable build, initView reads the page URL to set the app id and, when given, a
 * remote devtool proxy. It then opens a hot reload manager to the page host and registers a local
 * broadcast receiver, before the base class initView runs. Hot reload callbacks and both broadcast
 * actions all call hotReloadWeexInstance and then renderByUrl on the card view. onDestroy undoes
 * that setup by unregistering the receiver and destroying the manager.
 */
package com.quaralia.ec.weex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.view.weex.ECWeexFragment
import com.quaralia.platform.log.LogCreator
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * 调试页面
 */
class ECWeexDebugFragment : ECWeexFragment() {

    companion object {
        fun newInstance(bundle: Bundle? = null): ECWeexDebugFragment {
            val fragment = ECWeexDebugFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var broadcastReceiver: BroadcastReceiver? = null
    var hotReloadManager: ECWeexHotReloadManager? = null

    var socketPort: String? = null

    /**
     * The debugging (remote devtool, hot reload, reload broadcasts) runs only in a debuggable build;
     * otherwise the page is a plain Weex page.
     */
    override fun initView() {
        // Null when the fragment has no arguments or no "socketPort" entry; it only affects the
        // websocket address built below.
        socketPort = arguments?.getString("socketPort")

        //判断当前Weex是否为调试模式
        if (WXEnvironment.isApkDebugable()) {
            val uri = Uri.parse(pageUrl)
            val remoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool")
            binding.wxCardView.setAppId(uri.getQueryParameter("weexappid"))
            //连接远程调试服务
            if (!remoteDebugProxyUrl.isNullOrEmpty()) {
                // Only reached when the page URL carries a non-empty _wx_devtool parameter;
                // otherwise the engine is not reloaded.
                WXEnvironment.sRemoteDebugProxyUrl = remoteDebugProxyUrl
                WXEnvironment.sDebugServerConnectable = true
                WXSDKEngine.reload(EpointUtil.getApplication(), false)
            }

            val host = uri.host
            Timber.tag("EC_Weex").d(LogCreator.create("host: $host, port: $socketPort"))
            hotReloadManager = ECWeexHotReloadManager(
                "ws://$host${if (socketPort.isNullOrEmpty()) "" else ":$socketPort"}",
                object : ECWeexHotReloadManager.ActionListener {
                    override fun reload() {
                        // Both callbacks launch on lifecycleScope, so rendering runs on the main
                        // thread and is cancelled once the fragment's lifecycle is destroyed.
                        lifecycleScope.launch {
                            binding.wxCardView.hotReloadWeexInstance()
                            binding.wxCardView.renderByUrl(null, pageUrl!!, mutableMapOf())
                        }
                    }

                    // Unlike reload, which re-renders pageUrl, this renders the bundle URL passed
                    // in by the hot reload manager.
                    override fun render(bundleUrl: String) {
                        lifecycleScope.launch {
                            binding.wxCardView.hotReloadWeexInstance()
                            binding.wxCardView.renderByUrl(null, bundleUrl, mutableMapOf())
                        }
                    }
                }
            )

            registerBroadcastReceiver()
        }
        // Runs last and in every build, so the debug setup above is in place before the base page
        // initializes.
        super.initView()
    }

    private fun registerBroadcastReceiver() {
        // An existing receiver is reused, but registration below happens on every call.
        if (broadcastReceiver == null) {
            broadcastReceiver = DefaultBroadcastReceiver().apply {
                // The refresh and reload listeners do the same work: rebuild the instance and
                // render pageUrl again.
                refreshListener = {
                    Timber.tag("EC_Weex").i(LogCreator.create("refresh listener invoke"))
                    binding.wxCardView.hotReloadWeexInstance()
                    binding.wxCardView.renderByUrl(
                        null,
                        pageUrl!!,
                        hashMapOf<String, Any>().apply {
                            // The env option is added only when entryRouterPath is non-null, e.g.
                            // "/home" gives {"env": {"entry_router_path": "/home"}}; otherwise the
                            // options map is empty.
                            entryRouterPath?.let {
                                put("env", hashMapOf("entry_router_path" to it))
                            }
                        }.toMutableMap()
                    )
                }

                reloadListener = {
                    Timber.tag("EC_Weex").i(LogCreator.create("reload listener invoke"))
                    binding.wxCardView.hotReloadWeexInstance()
                    binding.wxCardView.renderByUrl(
                        null,
                        pageUrl!!,
                        hashMapOf<String, Any>().apply {
                            entryRouterPath?.let {
                                put("env", hashMapOf("entry_router_path" to it))
                            }
                        }.toMutableMap()
                    )
                }
            }
        }

        Timber.tag("EC_Weex").e(LogCreator.create("register broadcast receiver"))
        LocalBroadcastManager.getInstance(EpointUtil.getApplication()).registerReceiver(
            broadcastReceiver!!,
            IntentFilter().apply {
                // These two actions are the only ones DefaultBroadcastReceiver dispatches on.
                addAction(WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH)
                addAction("js_framework_reload")
            }
        )
    }

    /**
     * Clearing the listeners drops the receiver's references to lambdas that capture this
     * fragment.
     */
    @Synchronized
    private fun unregisterBroadcastReceiver() {
        Timber.tag("EC_Weex").d(LogCreator.create("unregister broadcast receiver"))
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(EpointUtil.getApplication())
                .unregisterReceiver(
                    broadcastReceiver!!
                )
            if (broadcastReceiver is DefaultBroadcastReceiver) {
                (broadcastReceiver as DefaultBroadcastReceiver).refreshListener = null
                (broadcastReceiver as DefaultBroadcastReceiver).reloadListener = null
            }
            // Resetting to null lets a later registerBroadcastReceiver build a fresh receiver.
            broadcastReceiver = null
        }
    }

    /**
     * The receiver is unregistered first so no broadcast triggers a render while the fragment is
     * being torn down.
     */
    override fun onDestroy() {
        unregisterBroadcastReceiver()

        hotReloadManager?.destroy()
        hotReloadManager = null

        super.onDestroy()
    }

    override fun providePageSettings(): FragmentSettingsBean {
        return FragmentSettingsBean(false, false)
    }

    /**
     * Maps each action to its listener; a null intent, an unknown action or an unset listener does
     * nothing.
     */
    open class DefaultBroadcastReceiver : BroadcastReceiver() {

        var refreshListener: (() -> Unit)? = null
        var reloadListener: (() -> Unit)? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.tag("EC_Weex").e(LogCreator.create("onreceive"))
            when {
                WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH == intent?.action -> {
                    Timber.tag("EC_Weex").e(LogCreator.create("broadcast refresh"))
                    refreshListener?.invoke()
                }

                "js_framework_reload" == intent?.action -> {
                    Timber.tag("EC_Weex").e(LogCreator.create("broadcast reload"))
                    reloadListener?.invoke()
                }
            }
        }
    }
}
