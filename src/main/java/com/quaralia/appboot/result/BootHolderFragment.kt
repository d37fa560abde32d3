/*
 * Opens either the boot screen or a web screen for a result, then passes the returned "result"
 * string to a stored callback. start must run first so that the callback is set. onActivityResult
 * calls the callback only for RESULT_OK with BOOT_HOLDER_REQUEST_CODE and ignores every other
 * outcome.
 */
package com.quaralia.appboot.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaralia.appboot.view.AppBootActivity
import com.quaralia.appboot.view.AppBootWebActivity

/**
 * 用于onActivityResult的持有fragment
 */
class BootHolderFragment : Fragment() {
    /**
     * Set by start and read in onActivityResult. It stays null until start runs, so a result that
     * arrives before then is dropped.
     */
    private var onContinue: ((String?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the callback, across configuration changes of the host
        // activity.
        retainInstance = true
    }

    fun start(linkUrl: String?, onContinue: (String?) -> Unit) {

        this.onContinue = onContinue

        // linkUrl没有的话，跳启动页
        if (linkUrl.isNullOrEmpty()) {
            // Both a null and an empty linkUrl take this branch.
            val intent = Intent(activity, AppBootActivity::class.java)
            startActivityForResult(intent, BOOT_HOLDER_REQUEST_CODE)
        }
        // linkUrl有的话，跳web页
        else {
            val intent = Intent(activity, AppBootWebActivity::class.java)
            // The web screen receives the address under the "linkUrl" key.
            intent.putExtra("linkUrl", linkUrl)
            startActivityForResult(intent, BOOT_HOLDER_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            // 总框架环境配置成功
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // 检测成功需要继续启动指定的子应用
                    BOOT_HOLDER_REQUEST_CODE -> {
                        // This is the "result" extra set by AppBootDelegate.launchContinue, which
                        // sends "" for a null message. It is null only if no data Intent came
                        // back.
                        val res = data?.getStringExtra("result")
                        onContinue?.invoke(res)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The same code is used to launch the screen and to match its result.
         */
        const val BOOT_HOLDER_REQUEST_CODE = 2184
    }

}
