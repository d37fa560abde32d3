/*
 * Exposes file and screenshot operations to a bridge caller. Each public method reads a JsonObject
 * of parameters and answers through a callback using invokeSuccess or invokeFail. Most file
 * methods first resolve an Activity from the lifecycle owner, which can be a Fragment, an
 * Activity, or an ECWeexCardView whose context is an Activity. openFile and deleteFile also
 * request WRITE_EXTERNAL_STORAGE through RxPermissions, with the subscription bound to the owner's
 * lifecycle. Operations whose answer comes later, file picking and screenshots, keep the owner
 * weakly in lifecycleOwnerRef and the callback in callbackPool under the request code as a string.
 * onActivityResult or screenShotCallback later fetches that callback by the same key, so the host
 * must forward activity results to this object.
 */
package com.quaralia.ec.api

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.io.FileUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.util.screenshot.wvscreen.ActivityScreenShotUtils
import com.quaralia.ec.view.IECApiActivityResultCallable
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * State is per instance, so a second selectFile or screenShot call before the first answers
 * replaces the stored owner and callback.
 */
@Suppress("UNUSED_PARAMETER")
open class ECAppletIOApi : IECApi, IECApiActivityResultCallable {

    /**
     * Held weakly so this object does not keep a finished Fragment or Activity alive. If the owner
     * has been collected, onActivityResult cannot build a Context and skips the picker branch.
     */
    protected var lifecycleOwnerRef: WeakReference<LifecycleOwner>? = null

    /**
     * Each event is a pair of event id and parameters, and only EVENT_SCREEN_SHOT is posted in
     * this class. postValue lets the post happen from any thread.
     */
    val eventLiveData: SingleLiveData<Pair<Int, JsonObject?>> = SingleLiveData()

    /**
     * Keys are request codes as decimal strings, for example "4115" for REQUEST_CODE_CHOOSE_FILE.
     * Entries are never removed, so a later result with the same code reaches the latest stored
     * callback. Values may be null.
     */
    val callbackPool = HashMap<String, ((JsonObject) -> Unit)?>()

    /**
     * 下载文件，将附件流保存到客户端，返回文件路径
     */
    @Suppress("TYPE_INFERENCE_ONLY_INPUT_TYPES_WARNING")
    open fun downloadFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // params must be non-null and must contain "url" and "fileName". If either is missing,
        // this throws instead of failing through the callback.
        val fileUrl = params!!["url"].asString
        val fileName = params["fileName"].asString
        // Both flags are true only for the string "1"; a missing key or any other value gives
        // false.
        val openAfterComplete = params["openAfterComplete"]?.asString == "1"
        val reDownloaded = params["reDownloaded"]?.asString == "1"
        // Only http and https URLs pass. Anything else fails through the callback before a
        // coroutine starts.
        if (!URLUtil.isNetworkUrl(fileUrl)) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        val attachFileFolderPath = ECFileUtil.getAttachFolder()
        // The download runs in the owner's lifecycleScope, so it is cancelled when the owner is
        // destroyed.
        lifecycleOwner.lifecycleScope.launch {
            downloadFileTask(
                fileFolder = attachFileFolderPath,
                fileName = fileName,
                reDownloaded = reDownloaded,
                fileUrl = fileUrl,
                callback = callback,
                openAfterComplete = openAfterComplete,
                lifecycleOwner = lifecycleOwner
            )
        }
    }

    /**
     * 文件选择
     */
    open fun selectFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Kept so onActivityResult can get a Context when the picker returns.
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
        // The system picker ("multi" 1: several files); its result is answered in onActivityResult.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params?.get("multi")?.asString == "1")
        // Only a Fragment or an Activity can launch the picker, so an ECWeexCardView falls into
        // the else branch and fails. The early return there means no callback gets registered.
        when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE)
            is Activity -> lifecycleOwner.startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE)
            else -> return callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity)
            ) ?: Unit
        }
        // Registered after launching. The picker result arrives in a later callback, so the entry
        // exists by the time onActivityResult checks for it.
        callbackPool[REQUEST_CODE_CHOOSE_FILE.toString()] = callback
    }

    /**
     * 通过系统打开文件
     */
    fun openFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A Fragment not yet attached gives a null activity. A card view whose context is not
        // itself an Activity also gives null.
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                if (lifecycleOwner.context is Activity) {
                    lifecycleOwner.context as Activity
                } else {
                    null
                }
            }
            else -> null
        }
        val rxPermission = activity?.let {
            RxPermissions(it)
        }
        // Without an Activity the call fails with the not-bound message and never shows a
        // permission prompt.
        if (rxPermission == null) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(
                    R.string.ec_error_actor_not_bound_with_fragment_or_activity
                )
            )
            return
        }
        // AutoDispose disposes the subscription at the owner's matching end-of-lifecycle event, so
        // the result lambda does not run on a destroyed owner.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(lifecycleOwner)
                )
            )
            .subscribe { granted ->
                if (granted) {
                    // "path" is read only after permission is granted. A missing key throws inside
                    // the subscriber.
                    val path = params!!["path"].asString
                    val file = File(path)
                    // Both missing paths and directories are rejected.
                    if (!file.exists() || file.isDirectory) {
                        callback?.invokeFail("file not exist or is a dir")
                        return@subscribe
                    }
                    // The boolean returned by FileUtil.doOpenFile decides whether success or
                    // failure is reported.
                    val result = FileUtil.doOpenFile(activity, file)
                    if (result) {
                        callback?.invokeSuccess()
                    } else {
                        callback?.invokeFail("file open failed")
                    }
                } else {
                    callback?.invokeFail(
                        EpointUtil.getApplication().getString(
                            R.string.ec_error_permission_not_granted
                        )
                    )
                }
            }
    }

    /**
     * 删除文件
     */
    fun deleteFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                if (lifecycleOwner.context is Activity) {
                    lifecycleOwner.context as Activity
                } else {
                    null
                }
            }
            else -> null
        }
        val rxPermission = activity?.let {
            RxPermissions(it)
        }
        if (rxPermission == null) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(
                    R.string.ec_error_actor_not_bound_with_fragment_or_activity
                )
            )
            return
        }
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(lifecycleOwner)
                )
            )
            .subscribe { granted ->
                if (granted) {
                    val path = params!!["path"].asString
                    val file = File(path)
                    // Success is reported once FileUtil.deleteFile returns, without looking at any
                    // result from it.
                    FileUtil.deleteFile(file)
                    callback?.invokeSuccess()
                } else {
                    callback?.invokeFail(
                        EpointUtil.getApplication().getString(
                            R.string.ec_error_permission_not_granted
                        )
                    )
                }
            }
    }

    /**
     * 重命名文件
     */
    fun renameFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                if (lifecycleOwner.context is Activity) {
                    lifecycleOwner.context as Activity
                } else {
                    null
                }
            }
            else -> null
        }
        val rxPermission = activity?.let {
            RxPermissions(it)
        }
        // Here the RxPermissions object only confirms that an Activity exists; renaming goes ahead
        // without a permission request.
        if (rxPermission == null) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(
                    R.string.ec_error_actor_not_bound_with_fragment_or_activity
                )
            )
            return
        }
        val path = params!!["path"].asString //绝对路径
        var newName = params["newName"].asString //新名字，不包括路径
        val file = File(path)

        // Example: with path "/a/b/report.pdf", newName "summary" and newSuffix ".docx", the
        // target is "/a/b/summary.docx". If the old name has no dot, such as "README", newSuffix
        // is ignored and the target is "/a/b/summary". If newSuffix is absent, an empty string is
        // appended.
        if (file.exists() && file.isFile) {
            val fileName = file.name
            if (fileName.contains(".")) {
                newName += params["newSuffix"]?.asString ?: "" //如果文件名包含"."，则增加后缀
            }
        } else {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_file_not_exists))
            return
        }
        // The renamed file stays in the same directory. The boolean from renameTo selects the
        // callback, and on success the new absolute path is returned under "path".
        val modifiedFile = File(file.parent, newName)
        val result = file.renameTo(modifiedFile)
        if (result) {
            callback?.invokeSuccess(JsonObject().also {
                it.addProperty("path", modifiedFile.absolutePath)
            })
        } else {
            callback?.invokeFail("rename failed")
        }
    }

    /**
     * 复制文件
     */
    fun copyFile(
        lifecycleOwner: LifecycleOwner, params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val activity = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.activity
            is Activity -> lifecycleOwner
            is ECWeexCardView -> {
                if (lifecycleOwner.context is Activity) {
                    lifecycleOwner.context as Activity
                } else {
                    null
                }
            }
            else -> null
        }
        val rxPermission = activity?.let {
            RxPermissions(it)
        }
        // As in renameFile, this checks only that an Activity exists; no permission is requested
        // before copying.
        if (rxPermission == null) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(
                    R.string.ec_error_actor_not_bound_with_fragment_or_activity
                )
            )
            return
        }
        val path = params!!["path"].asString
        val newPath = params["newPath"].asString
        val file = File(path)
        // Only the source is checked. newPath is passed on unchanged, and any exception from
        // FileUtil.copyFile becomes the generic "copy failed".
        if (!file.exists()) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_file_not_exists))
            return
        }
        try {
            FileUtil.copyFile(path, newPath)
            callback?.invokeSuccess()
        } catch (e: Exception) {
            callback?.invokeFail("copy failed")
        }
    }

    /**
     * 获取文件大小，单位Byte
     */
    fun getFileSize(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Needs no owner or permission. The size comes from File.length() in bytes, for example
        // 2048 for a 2 KiB file.
        val path = params!!["path"].asString
        val file = File(path)
        if (!file.exists()) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_error_file_not_exists))
            return
        }
        // When no callback is given, nothing is computed.
        if (callback != null) {
            val result = JsonObject().also {
                it.addProperty("size", file.length())
            }
            callback.invokeSuccess(result)
        }
    }

    fun screenShot(
        lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?
    ) {
        // Nothing is captured here. The event is posted to eventLiveData, and the callback is
        // parked under key "1" until screenShotCallback delivers a result.
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
        eventLiveData.postValue(EVENT_SCREEN_SHOT to params)
        callbackPool[EVENT_SCREEN_SHOT.toString()] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes with no registered entry are ignored; a null callback still counts as registered.
        // A non-OK result, such as a cancelled picker, returns without invoking the callback.
        if (!this.callbackPool.containsKey(requestCode.toString())) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (REQUEST_CODE_CHOOSE_FILE == requestCode) {
            // If the owner was collected or is another type, the context is null. Control then
            // falls through to the last line, which reports success with no payload.
            val context = when (lifecycleOwnerRef?.get()) {
                is Fragment -> (lifecycleOwnerRef?.get() as Fragment).context
                is Activity -> lifecycleOwnerRef?.get() as Activity
                is ECWeexCardView -> (lifecycleOwnerRef?.get() as ECWeexCardView).context
                else -> null
            }
            if (context != null) {
                // Null data yields "resultData": "".
                val result = when (data == null) {
                    true -> ""
                    else -> FileUtil.getFilePathFromFileChooser(context, data)
                }
                val resultJson = JsonObject()
                // 多选时结果为 ["path1","path2"] 形式的字符串，拆分为数组
                if (result.startsWith("[") && result.endsWith("]")) {
                    // Example: the string ["/a/x.txt","/b/y.png"] loses its leading [" and
                    // trailing "]. What remains is split on "," into two paths, which are added as
                    // a JSON array. A single path stays a plain string property.
                    val subResult = result.substring(2, result.length - 2)
                    val resultArr = subResult.split("\",\"").toTypedArray()
                    resultJson.add("resultData", Gson().toJsonTree(resultArr))
                } else {
                    resultJson.addProperty("resultData", result)
                }
                callbackPool[REQUEST_CODE_CHOOSE_FILE.toString()]?.invokeSuccess(
                    resultJson
                )
                return
            }
        }
        // Screenshot results go to the ActivityScreenShotUtils singleton instead of a callback
        // here. The stored callback is answered later through screenShotCallback.
        if (requestCode == EVENT_SCREEN_SHOT) {
            ActivityScreenShotUtils.getSingleton().takeScreenShotResult(
                requestCode,
                resultCode,
                data
            )
            return
        }
        // Reached only for a registered code that neither branch handled, such as a picker result
        // with no usable context.
        callbackPool[REQUEST_CODE_CHOOSE_FILE.toString()]?.invokeSuccess()
    }

    /**
     * Uses invoke rather than invokeSuccess, so resultJson reaches the caller exactly as built.
     */
    fun screenShotCallback(resultJson: JsonObject) {
        callbackPool[EVENT_SCREEN_SHOT.toString()]?.invoke(resultJson)
    }

    companion object {
        /**
         * Stored in callbackPool as the decimal strings "4115" and "1", so the two codes must stay
         * distinct.
         */
        const val REQUEST_CODE_CHOOSE_FILE = 0x1013
        const val EVENT_SCREEN_SHOT = 0x01
    }

}
