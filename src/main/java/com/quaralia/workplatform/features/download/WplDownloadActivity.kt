/*
 * Downloads one file for a caller and answers it through a callback kept in a static registry. go
 * stores the callback under a fresh id, puts that id and every route param into the Intent, and
 * starts the activity. answer later removes the callback by the id the Intent carries. The button
 * starts download until answer has recorded a path; after that it opens the file instead. Progress
 * and the outcome come back from downloadFileTask, which runs on the activity's lifecycle scope.
 */
package com.quaralia.workplatform.features.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.quaralia.app.R
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.util.io.FileUtil
import com.quaralia.ec.ECRouterHelper
import com.quaralia.ec.api.downloadFileTask
import com.quaralia.ec.core.bridge.helpers.ECStatus
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.workplatform.base.WplBaseActivity
import java.io.File
import kotlinx.coroutines.launch

/**
 * The work platform's download page: the file's name, the progress and one button (download, then open).
 * Extras are the route's params: url, filename, redownload, autoopen, autostart ("1" downloads at once) and
 * previewurl (offered, opened in the container). The file goes to the ec attach folder; the caller's
 * callback gets {path} or the failure text.
 */
class WplDownloadActivity : WplBaseActivity() {
    /**
     * Callbacks are kept here rather than in the activity, keyed by an id that the Intent carries.
     * The counter only grows, so successive calls get ids 0, 1, 2 and so on.
     */
    companion object {
        private val callbacks = HashMap<Int, SimpleCallBack<JsonObject>?>()
        private var nextId = 0

        /**
         * Each param becomes a string extra under its own key. For example, {url, filename,
         * autostart: "1"} turns into three extras that download and initData read back later.
         */
        fun go(context: Context, params: Map<String, String>, callback: SimpleCallBack<JsonObject>?) {
            val intent = Intent(context, WplDownloadActivity::class.java).putExtra("callbackId", nextId)
            callbacks[nextId++] = callback
            params.forEach { (key, value) -> intent.putExtra(key, value) }
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var btnAction: TextView
    private lateinit var pbProgress: ProgressBar
    /**
     * Stays null until a download succeeds; once it is set, the button opens this file instead of
     * downloading.
     */
    private var path: String? = null

    override fun initView() {
        setContentView(View.inflate(this, R.layout.wpl_activity_download, null))
        toolbarHelper.setTitle(getString(R.string.wpl_download_title))
        requireViewById<TextView>(R.id.tv_file_name).text = intent.getStringExtra("filename")
        pbProgress = requireViewById(R.id.pb_download)
        btnAction = requireViewById(R.id.btn_download)
        btnAction.setOnClickListener { path?.let { FileUtil.doOpenFile(this, File(it)) } ?: download() }
        val previewUrl = intent.getStringExtra("previewurl")
        requireViewById<View>(R.id.btn_preview).apply {
            // The preview button is hidden when previewurl is missing or empty; otherwise it
            // routes that url into the container.
            visibility = if (previewUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { ECRouterHelper(this@WplDownloadActivity).pageUrl(previewUrl).route() }
        }
    }

    override fun initData() {
        // Only the exact string "1" starts the download at once; any other value or a missing
        // extra waits for the button.
        if (intent.getStringExtra("autostart") == "1") download()
    }

    private fun download() {
        val url = intent.getStringExtra("url")
        val fileName = intent.getStringExtra("filename")
        // Only http or https urls with a nonempty filename are accepted; anything else fails the
        // caller at once with the params error.
        if (!URLUtil.isNetworkUrl(url) || fileName.isNullOrEmpty()) {
            return answer(null, getString(R.string.ec_error_params_not_correct))
        }
        // Disabled so a second tap can't start another download while this one runs; answer
        // enables it again on either outcome.
        btnAction.isEnabled = false
        lifecycleScope.launch {
            downloadFileTask(
                fileFolder = ECFileUtil.getAttachFolder(),
                fileName = fileName,
                reDownloaded = intent.getStringExtra("redownload") == "1",
                fileUrl = url!!,
                callback = { result ->
                    if (result["code"].asInt == ECStatus.SUCCESS.code) {
                        // Success means the result's code equals ECStatus.SUCCESS; the data object
                        // is passed on whole, and answer reads path from it.
                        answer(result.getAsJsonObject("data"), null)
                    } else {
                        answer(null, result["msg"].asString)
                    }
                },
                openAfterComplete = intent.getStringExtra("autoopen") == "1",
                lifecycleOwner = this@WplDownloadActivity
            ) { pbProgress.progress = it.percent.toInt() }
        }
    }

    /** Shows the outcome and answers the caller once: [data] {path} on success, else the failure [msg]. */
    private fun answer(data: JsonObject?, msg: String?) {
        btnAction.isEnabled = true
        // The entry is removed here, so a later answer on the same activity, such as a retry after
        // a failure, finds no callback and only updates the screen.
        val callback = callbacks.remove(intent.getIntExtra("callbackId", -1))
        if (data != null) {
            path = data["path"].asString
            pbProgress.progress = 100
            btnAction.setText(R.string.wpl_download_open)
            callback?.onResponse(data)
        } else {
            // A null message shows an empty toast and reaches onFailure as null.
            toast(msg ?: "")
            callback?.onFailure(-1, msg, null)
        }
    }
}
