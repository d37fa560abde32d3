/*
 * Keeps at most one spare ECWebView for reuse. preload fills the spare slot when the looper goes
 * idle, getWebView takes the spare or creates a view, and recycleWebView resets a view and then
 * pools or destroys it. Each view wraps a MutableContextWrapper whose base context points at the
 * caller while the view is in use and at the application otherwise. On Android P and later, each
 * creation first gives the WebView data directory a per-process suffix and checks its lock file.
 */
package com.quaralia.ec.core.initializer

import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.ECHelper
import com.quaralia.ec.core.bridge.ECWebView
import com.quaralia.platform.log.LogCreator
import com.quaralia.platform.log.sGlobalTag
import java.io.File
import java.io.RandomAccessFile
import java.util.Stack
import timber.log.Timber

object ECWebPool {

    //最大栈缓存数
    private const val MAX_STACK_NUM = 1

    private val webStackPool = Stack<ECWebView>()

    fun preload() {
        //预加载ECWebView，加入空闲队列
        Looper.myQueue().addIdleHandler {
            if (webStackPool.size < MAX_STACK_NUM) {
                webStackPool.push(createWebView())
            }
            // Returning false removes the idle handler after its first run, so each preload call
            // adds at most one view.
            false
        }
    }

    fun getWebView(context: Context): ECWebView {
        val webView = if (webStackPool.isEmpty()) createWebView() else webStackPool.pop()
        webView?.clearHistory()
        (webView.context as MutableContextWrapper).baseContext = context
        return webView
    }

    fun recycleWebView(webView: ECWebView?) {
        (webView?.context as MutableContextWrapper?)?.baseContext =
            EpointUtil.getApplication()
        webView?.stopLoading()
        (webView?.parent as ViewGroup?)?.removeView(webView)
        webView?.clearHistory()
        webView?.webChromeClient = null
        webView?.webViewClient = WebViewClient()
        // 恢复默认 UA，下个页面 bindLifecycle 再追加
        webView?.settings?.userAgentString = null
        //放回空闲栈复用（先清空页面），栈满则销毁
        webView?.loadUrl("about:blank")
        // With MAX_STACK_NUM of 1, a view recycled while another is already pooled is destroyed.
        if (webView != null && webStackPool.size < MAX_STACK_NUM) webStackPool.push(webView) else webView?.destroy()
    }

    @Synchronized
    private fun createWebView(): ECWebView {
        handleWebViewDir()
        val contextWrapper = MutableContextWrapper(EpointUtil.getApplication())
        return ECWebView(contextWrapper)
    }

    //#region 处理WebView目录
    private fun handleWebViewDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        try {
            // The main process keeps the default directory, and a process named p gets the suffix
            // _p.
            val suffix = if (ECHelper.isMainProcess()) {
                ""
            } else {
                "_${ECHelper.getCurrentProcessName()}"
            }
            // setDataDirectorySuffix throws once a WebView exists in the process, and the catch
            // absorbs this on later creations.
            WebView.setDataDirectorySuffix(suffix)
            tryLockOrRecreateFile(suffix)
        } catch (ignored: Throwable) {
        }
    }

    private fun tryLockOrRecreateFile(suffix: String) {
        val lockFilePath = "${EpointUtil.getApplication().dataDir.absolutePath}/app_webview$suffix/webview_data.lock"
        val lockFile = File(lockFilePath)
        if (lockFile.exists()) {
            Timber.tag(sGlobalTag).e(LogCreator.create("file exists"))
            try {
                val raf = RandomAccessFile(lockFile, "rw")
                val lock = raf.channel.tryLock()//尝试文件锁
                // A null lock means another holder has the file, so the file is deleted and
                // recreated; a granted lock is released at once.
                if (lock != null) {
                    Timber.tag(sGlobalTag).e(LogCreator.create("lock not null"))
                    lock.close()
                } else {
                    Timber.tag(sGlobalTag).e(LogCreator.create("lock null"))
                    createFile(lockFile, lockFile.delete())
                }
                raf.close()
            } catch (t: Throwable) {
                val deleted = if (lockFile.exists()) lockFile.delete() else false
                createFile(lockFile, deleted)
            }
        }
    }

    private fun createFile(file: File, deleted: Boolean) {
        try {
            // Recreates the file only when the delete succeeded and no file has appeared since.
            if (deleted && !file.exists()) {
                file.createNewFile()
            }
        } catch (ignored: Throwable) {
        }
    }
    //#endregion
}
