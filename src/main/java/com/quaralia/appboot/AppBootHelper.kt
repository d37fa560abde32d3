/*
 * Decides at app startup whether the launching activity goes on normally or hands off to
 * BootResult, based on a remotely fetched check JSON. init stores the application and initialises
 * the ClearDataUtil, CommonUtil and NetUtil singletons that checkBoot later calls into. checkBoot
 * fetches and parses the JSON on the IO dispatcher inside the activity's lifecycleScope, then
 * compares the app's version name with the JSON's version list. Each non-match outcome ends in
 * onContinue with a short reason string.
 */
package com.quaralia.appboot

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.quaralia.appboot.result.BootResult
import com.quaralia.appboot.utils.ClearDataUtil
import com.quaralia.appboot.utils.CommonUtil
import com.quaralia.appboot.utils.NetUtil

import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object AppBootHelper {
    private lateinit var application: Application

    var checkJsonUrl: String? = null
    var updateJsonUrl: String? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
        ClearDataUtil.getInstance().init(application)
        CommonUtil.getInstance().init(application)
        NetUtil.getInstance().init(application)
    }

    @JvmStatic
    fun checkBoot(initActivity: FragmentActivity, onContinue: (initRst: String?) -> Unit) {
        // A null versionName becomes "", and "" contains only the empty string, so it matches only
        // an empty entry in the list.
        val versionName = initActivity.packageManager.getPackageInfo(initActivity.packageName, 0).versionName ?: ""
        initActivity.lifecycleScope.launch {
            flow {
                // Fetching and parsing the check JSON must finish within one second, so a slow
                // server cannot hold up startup: the timeout interrupts the blocking fetch.
                withTimeout(1000L) {
                    val json = runInterruptible { NetUtil.getInstance().appBootCheckJson }
                    // Throwing here sends the flow to catch, so onContinue receives
                    // "java.lang.Exception: empty response".
                    if (json.isNullOrEmpty()) throw (Exception("empty response"))
                    val bean = NetUtil.getInstance().parseCheckBean(json)
                    emit(bean)
                }
            }.flowOn(Dispatchers.IO)
                    .catch { onContinue.invoke(it.toString()) }
                    .collect {
                        if (it.android?.version.isNullOrEmpty()) {
                            onContinue.invoke("empty appboot >> check boot json")
                        } else {
                            // the app's version name must contain one of the listed versions
                            var match = false
                            // The check is a substring test, so versionName "2.3.1-beta" matches a
                            // listed "2.3".
                            it.android!!.version!!.forEach { version -> if (versionName.contains(version)) match = true }
                            if (match) {
                                if (null == BootResult.get(initActivity)) onContinue.invoke("empty context") else {
                                    BootResult.get(initActivity)?.start(it.android?.link, onContinue)
                                            ?: Unit
                                }
                            } else {
                                onContinue.invoke("version not found in appboot >> check boot json")
                            }
                        }
                    }
        }
    }

    private var disposableRef = WeakReference(CompositeDisposable())
    /**
     * Disposes the composite and clears the reference, so any later call finds null and does
     * nothing.
     */
    fun destroy() {
        disposableRef.get()?.dispose()
        disposableRef.clear()
    }
}
