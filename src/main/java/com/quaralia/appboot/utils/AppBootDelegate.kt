/*
 * Helpers the boot screens use to end their flow. They return a result to the caller, wipe files
 * and kill the process, quit, fetch and parse the update JSON off the main thread, or open the
 * plugin APK link in an external app.
 */
package com.quaralia.appboot.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.quaralia.appboot.bean.AppBootUpdateJsonBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.system.exitProcess

object AppBootDelegate {

    /**
     * 拿到数据后继续操作
     * @param message 继续传递的数据
     */
    fun launchContinue(activity: Activity, message: String?) {
        val intent = Intent()
        // A null message is sent as "", so the holder's callback receives "" instead of null.
        intent.putExtra("result", message ?: "")
        // The result is set before finish so that BootHolderFragment sees RESULT_OK with this
        // data.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    /**
     * 重置App
     */
    fun resetApp() {
        // 1.清理数据
        ClearDataUtil.getInstance().clearPublicFile()
        // Files are cleared before the kill, because no code runs after it.
        ClearDataUtil.getInstance().clearPrivateFile()
        // 2.结束进程
        android.os.Process.killProcess(android.os.Process.myPid())
        // Stops the JVM with status 10 if killProcess has not already ended it.
        exitProcess(10)
    }

    /**
     * 登出或退出
     */
    fun exitApp(activity: Activity) {
        // 结束app
        activity.finishAffinity()
        // finishAffinity has already closed this task's activities before the process ends.
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    /**
     * 下载json文件
     * @return Observable<AppBootUpdateJsonBean> 下载文件成功之后的数据流
     */
    fun checkDownloadJson(): Observable<AppBootUpdateJsonBean> {
        // The emitted item is ignored and only starts the chain. Fetching and parsing run on the
        // io scheduler, and an exception in either reaches the subscriber as onError on the main
        // thread.
        return Observable.just("")
            .subscribeOn(Schedulers.io())
            .map { NetUtil.getInstance().appUpdateJson }
            .map { NetUtil.getInstance().parseUpdateJson(it) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 尝试第三方浏览器下载
     * @return Boolean 是否可以跳转成功
     */
    fun tryDownloadFromThirdPartyBrowser(activity: Activity, jsonBean: AppBootUpdateJsonBean?): Boolean {
        // Stays false when the bean is null, the URL is null or empty, or no app can handle the
        // link.
        var result = false

        // 如果在json文件中找到apk插件下载地址，则跳转至第三方浏览器下载
        if (jsonBean != null && !jsonBean.pluginApkDownloadUrl.isNullOrEmpty()) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(jsonBean.pluginApkDownloadUrl)
            try {
                // Throws ActivityNotFoundException when no app handles ACTION_VIEW for this URI.
                // The catch keeps result false so the caller can fall back.
                activity.startActivity(intent)
                result = true
            } catch (ignored: ActivityNotFoundException) {
            }
        }

        return result
    }

}
