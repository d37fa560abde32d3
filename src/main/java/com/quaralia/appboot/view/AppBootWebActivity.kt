package com.quaralia.appboot.view

import android.os.Bundle
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.appboot.R
import com.quaralia.appboot.bean.AppBootJsMethodBean
import com.quaralia.appboot.databinding.ActivityWebAppBootBinding
import com.quaralia.appboot.utils.AppBootDelegate
import com.quaralia.appboot.widget.LoadingDialog
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AppBootWebActivity: AppCompatActivity() {
    companion object{
        /**
         * Page scripts reach the bridge under this name on window.
         */
        const val JS_BRIDGE_TAG = "AppBootJSBridge"
        /**
         * These keys are compared with the text before "://" in a posted message.
         */
        const val METHOD_RESET = "runResetApp"
        const val METHOD_OPENURL = "runOpenUrl"
        const val METHOD_REPAIR = "runRepairApp"
        const val METHOD_CONTINUE = "runContinueApp"
        const val METHOD_EXIT = "runExitApp"
    }

    private lateinit var binding: ActivityWebAppBootBinding
    /**
     * Stays null when the link is empty, so callers use null-safe calls on it.
     */
    private var dialog: LoadingDialog? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebAppBootBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        val url = intent.getStringExtra("linkUrl")
        // On this path nothing is loaded and the bridge is never registered.
        if(url.isNullOrEmpty()){
            AppBootDelegate.launchContinue(this, "empty link url: " + url)
            return
        }

        dialog = LoadingDialog.Builder(this)
            .setMessage(getString(R.string.appboot_loading))
            .setCancelable(false)
            .setCancelOutside(false)
            .create()

        // JavaScript is switched on before loadUrl so that the page can call the bridge.
        binding.wvContainer.settings.javaScriptEnabled = true
        binding.wvContainer.addJavascriptInterface(InnerJavascriptInterface(this), AppBootWebActivity.JS_BRIDGE_TAG)
        binding.wvContainer.loadUrl(url)
    }

    /**
     * Not calling super keeps the user here, so only bridge actions leave the page.
     */
    override fun onBackPressed() {
        // Back presses are ignored on this page
    }

    override fun onDestroy() {
        // Disposing cancels main-thread hops and a repair check that are still pending, so they do
        // not run against a destroyed activity.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    inner class InnerJavascriptInterface(val activity: AppBootWebActivity){
        private val keyRegex = Regex("\\w*://")
        private val valueRegex = Regex("://(.*)")
        /**
         * WebView calls this on a background thread, so the work is moved to the main thread.
         */
        @JavascriptInterface
        fun postMessage(jsMethod: String){
            //根据协议头区分方法和参数
            runOnMainThread {
                val targetPair = decodeMessages(jsMethod)
                // Malformed messages are dropped with no reply to the page.
                if(targetPair == null){
                    return@runOnMainThread
                }
                when(targetPair.first){
                    AppBootWebActivity.METHOD_RESET -> AppBootDelegate.resetApp()
                    AppBootWebActivity.METHOD_REPAIR -> {
                        // The dialog is shown on subscribe and dismissed on success, error or
                        // dispose.
                        val repairDisposable = AppBootDelegate.checkDownloadJson()
                            .doOnSubscribe { dialog?.show() }
                            .doFinally { dialog?.dismiss() }
                            .subscribe({
                                // The toast covers both a failed hand-off to a browser and a
                                // failed check.
                                if(!AppBootDelegate.tryDownloadFromThirdPartyBrowser(activity, it)){
                                    toast()
                                }
                            }, {
                                toast()
                            })
                        compositeDisposable.add(repairDisposable)
                    }
                    AppBootWebActivity.METHOD_CONTINUE -> AppBootDelegate.launchContinue(activity, "continue")
                    AppBootWebActivity.METHOD_EXIT -> AppBootDelegate.exitApp(activity)
                    AppBootWebActivity.METHOD_OPENURL -> {
                        // Nothing happens unless the message's data object holds a "url" key.
                        if(targetPair.second.data?.has("url") == true){
                            activity.binding.wvContainer.loadUrl(targetPair.second.data!!.get("url").asString)
                        }
                    }
                }
            }
        }

        /**
         * 获取消息键值对
         */
        fun decodeMessages(jsMethod: String): Pair<String, AppBootJsMethodBean>?{
            val keyFindObject = keyRegex.find(jsMethod)
            val valueFindObject = valueRegex.find(jsMethod)
            // Removes the trailing "://", giving "runExitApp".
            val decodeKey = keyFindObject?.value?.substring(0, keyFindObject.value.length - 3)
            val decodeValue = valueFindObject?.value?.substring(3)
            if(decodeKey.isNullOrEmpty() || decodeValue.isNullOrEmpty()){
                return null
            }
            try {
                // Parse failures are caught and returned as null.
                val beanObject = Gson().fromJson(decodeValue, AppBootJsMethodBean::class.java)
                return Pair(decodeKey, beanObject)
            }catch(e: Exception){
                e.printStackTrace()
                return null
            }
        }

        /**
         * 跳转主线程运行
         */
        private fun runOnMainThread(func: () -> Unit){
            // The single dummy item exists only so that observeOn can run func on the main thread.
            val disposable = Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    func.invoke()
                }
            compositeDisposable.add(disposable)
        }

        fun toast(){
            // The application context lets the toast outlive this activity.
            Toast.makeText(this@AppBootWebActivity.application, R.string.appboot_load_fail, Toast.LENGTH_SHORT).show()
        }
    }
}
