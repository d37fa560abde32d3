/*
 * Turns an applet id into a local file URL that the caller can load, and downloads and unpacks the
 * applet package when the cached copy is missing or out of date. Callers first chain the listener
 * setters, then call launch or forceLaunch. The work runs as a flow on Dispatchers.IO: mapped
 * errors go to errorCallback, and the resolved URL goes to the result callback. The instance
 * fields appId, pageUrl and local are rewritten while the flow runs. Through checkLocalForAppId,
 * the local flag picks which key-value namespace holds the cached "config" entry, so reads and
 * writes must happen after it is set.
 */
package com.quaralia.ec.core.launcher

import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.security.MD5Util
import com.quaralia.ec.R
import com.quaralia.ec.constants.ECAppletConstants
import com.quaralia.ec.core.db.ECKVRepository
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.core.launcher.domain.ECFileProgressBean
import com.quaralia.ec.core.utils.ECDownloader
import com.quaralia.ec.core.utils.ECFileUtil
import com.quaralia.ec.core.utils.ECUnZipper
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.network.ECNetworkRepository
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.platform.log.LogCreator
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.UnknownHostException
import java.security.GeneralSecurityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber

/**
 * appId and pageUrl are vars because launchFlow adds "_debug" and dispatchUrlWhenConfigReady
 * strips ".local", and every later key, file name and log tag uses the rewritten values.
 */
class ECLauncher(
    private val coroutineScope: CoroutineScope,
    internal var appId: String,
    internal var pageUrl: String? = null
) {
    /**
     * When true, checkLocalForAppId adds ".local" to key-value namespaces and withVersionSuffix
     * resolves to the "/local" folder; dispatchUrlWhenConfigReady resets it on every call.
     */
    var local = false
    private var appletDetailListener: ((ECAppletDetailEntity) -> Unit)? = null
    private var appletConfigListener: ((ECConfigBean) -> Unit)? = null
    /**
     * The progress and loading listeners are called from inside the flow body, which runs on
     * Dispatchers.IO because of flowOn; errorCallback is called from catch, downstream of flowOn,
     * in the launching scope's context.
     */
    internal var downloadProgressListener: ((ECFileProgressBean) -> Unit)? = null
    internal var unzipProgressListener: ((ECFileProgressBean) -> Unit)? = null
    internal var remindLoadingListener: (() -> Unit)? = null
    internal var errorCallback: ((Throwable) -> Unit)? = null

    /**
     * Each setter returns this so that calls can be chained before launch; passing null clears the
     * listener.
     */
    fun downloadListener(listener: ((ECFileProgressBean) -> Unit)?): ECLauncher {
        this.downloadProgressListener = listener
        return this
    }

    fun unzipListener(listener: ((ECFileProgressBean) -> Unit)?): ECLauncher {
        this.unzipProgressListener = listener
        return this
    }

    fun errorListener(errorListener: ((Throwable) -> Unit)?): ECLauncher {
        this.errorCallback = errorListener
        return this
    }

    fun appletDetailListener(appletDetailListener: ((ECAppletDetailEntity) -> Unit)?): ECLauncher {
        this.appletDetailListener = appletDetailListener
        return this
    }

    fun configListener(appletConfigListener: ((ECConfigBean) -> Unit)?): ECLauncher {
        this.appletConfigListener = appletConfigListener
        return this
    }

    fun remindLoadingListener(remindLoadingListener: (() -> Unit)?): ECLauncher {
        this.remindLoadingListener = remindLoadingListener
        return this
    }

    /**
     * Exceptions anywhere in launchFlow reach catch and are mapped by convertErrorDescription; the
     * result callback receives each URL that is emitted.
     */
    fun launch(isFromAsset: Boolean = false, isForceDebug: Boolean = false, resultCallback: ((String) -> Unit)?) {
        coroutineScope.launch {
            flow<String> {
                launchFlow(isForceDebug, isFromAsset, this@launch)
            }
                .flowOn(Dispatchers.IO)
                .catch { errorCallback?.invoke(convertErrorDescription(it)) }
                .collect { resultCallback?.invoke(it) }
        }
    }

    /**
     * Skips the cache check and always fetches the release detail (editiontype 1), then runs the
     * full non-silent download path.
     */
    fun forceLaunch(resultCallback: ((String) -> Unit)?) {
        coroutineScope.launch {
            flow<String> {
                getMpDetailFromNetwork().let {
                    solveActionsFromInitConfigs(this, it, false)
                }
            }
                .flowOn(Dispatchers.IO)
                .catch { errorCallback?.invoke(convertErrorDescription(it)) }
                .collect { resultCallback?.invoke(it) }
        }
    }

    /**
     * Chooses between four paths: forced debug, bundled asset, cached config (realtime or silent
     * update), and no cache.
     */
    private suspend fun FlowCollector<String>.launchFlow(isForceDebug: Boolean, isFromAsset: Boolean, scope: CoroutineScope) {
        if (isForceDebug) {
            val detailEntity = getMpDetailFromNetwork(true)
            // The suffix is added after the request, so the server is asked for the plain id while
            // the zip name, key-value namespaces and folders use "<id>_debug".
            appId += "_debug"
            solveActionsFromInitConfigs(this, detailEntity, false)
            return
        }
        //本地化逻辑
        if (isFromAsset) {
            // Must be set before the query below, so that the lookup uses the ".local" namespace.
            local = true
        }
        // The namespace drops ".weex": with appId "abc.weex", it is "abc" when not local and
        // "abc.local" when local ("abc.weex.local" with ".weex" removed).
        val query = ECKVRepository.from(checkLocalForAppId(appId).replace(".weex", "")).query("config")
        if (isFromAsset) {
            Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 本地小程序逻辑"))
            if (query.isEmpty()) {
                // First asset launch: plugin.json is read from EC_APPLET_FOLDER + bare id +
                // "/local"; for appId "abc.local.weex" the bare id is "abc".
                initConfig(ECAppletConstants.Launcher.EC_APPLET_FOLDER + appId.replace(".local", "").replace(".weex", "") + "/local")
            }
            // Queried again because initConfig may have just stored it; Gson returns null for
            // empty input, so a still-missing config hits the exception below.
            val config = ECKVRepository.from(checkLocalForAppId(appId).replace(".weex", "")).query("config")
            val configBean: ECConfigBean = Gson().fromJson(config, ECConfigBean::class.java)
                ?: throw IllegalArgumentException(EpointUtil.getApplication().getString(R.string.ec_error_empty_config))
            emit(dispatchUrlWhenConfigReady(configBean, true))
            return
        }
        //非本地化逻辑
        if (query.isNotEmpty()) {
            Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 非本地小程序-本地存在缓存"))
            val configBean: ECConfigBean = Gson().fromJson(query, ECConfigBean::class.java)
            // "realtime" waits for the network before emitting anything; any other updateType
            // falls through to the silent path, which emits the cached URL first.
            if (configBean.updateType == "realtime") {
                if (pageUrl?.startsWith("file://") != true) {
                    remindLoadingListener?.invoke()
                }
                try {
                    getMpDetailFromNetwork().let { entity ->
                        if (configBean.version.isNullOrEmpty() || configBean.version != entity.version) {
                            //更新callback
                            solveActionsFromInitConfigs(this, entity, false)
                        } else {
                            //不更新callback
                            emit(dispatchUrlWhenConfigReady(configBean))
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure in the fetch or download path, including a hash mismatch, falls
                    // back to the cached config so the applet still opens.
                    Timber.tag(launcherTag()).w(LogCreator.create("$appId >> 非本地小程序-有缓存但网络错误, 加载缓存"))
                    e.printStackTrace()
                    emit(dispatchUrlWhenConfigReady(configBean))
                }
                return
            }
            //默认silent
            emit(dispatchUrlWhenConfigReady(configBean))
            // Runs in the outer launch scope after the cached URL has been emitted; passing a null
            // collector with isSilent true means the new version is only stored for the next
            // launch, and errors are only logged.
            scope.launch(Dispatchers.IO) {
                try {
                    getMpDetailFromNetwork().let { entity ->
                        if (configBean.version.isNullOrEmpty() || configBean.version != entity.version) {
                            Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 上屏后检测版本不一致"))
                            solveActionsFromInitConfigs(null, entity, true)
                        }
                    }
                } catch (throwable: Throwable) {
                    Timber.tag(launcherTag()).e(LogCreator.create(throwable))
                    throwable.printStackTrace()
                }
            }
            return
        }
        //不存在缓存逻辑
        Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 非本地小程序-本地没有缓存"))
        // With no cache there is nothing to show, so the package must be downloaded before a URL
        // can be emitted.
        getMpDetailFromNetwork().let {
            solveActionsFromInitConfigs(this, it, false)
        }
    }

    /**
     * The steps run in order: store the detail fields, download the zip, check its MD5, unzip,
     * load plugin.json into "config", copy the files to the versioned folder, then emit.
     * isHashCheckSuccess rebuilds the same EC_TMP_FOLDER/"$appId.zip" path that the download
     * writes, and the query must follow initConfig.
     */
    @Suppress("RemoveRedundantQualifierName")
    internal suspend fun solveActionsFromInitConfigs(
        flowCollector: FlowCollector<String>?,
        detailEntity: ECAppletDetailEntity,
        isSilent: Boolean,
    ) {
        Timber.tag(launcherTag()).v(LogCreator.create("$appId >> ${if (isSilent) "静默更新逻辑" else "实时更新逻辑"}"))
        updateDetailConfigs(detailEntity)
        if (!isSilent) {
            remindLoadingListener?.invoke()
        }
        val downloadedPath = ECDownloader.downloadToCustomPath(
            detailEntity.downloadurl,
            ECAppletConstants.Launcher.EC_TMP_FOLDER,
            "$appId.zip"
        ) {
            // Silent background updates report no progress.
            if (!isSilent) {
                downloadProgressListener?.invoke(it)
            }
        }


        //Hash check
        if (!isHashCheckSuccess(detailEntity.md5)) {
            // Thrown before unzipping, so a zip that fails the check is never extracted or copied
            // into the applet folder.
            throw Exception(EpointUtil.getApplication().getString(R.string.ec_error_applet_resource_not_correct))
        }

        val fullPath = ECUnZipper.unzip(downloadedPath, appId) {
            if (!isSilent) {
                unzipProgressListener?.invoke(it)
            }
        }
        initConfig(fullPath)
        val config = ECKVRepository.from(checkLocalForAppId(appId).replace(".weex", "")).query("config")
        // The version in the newly stored config names the target folder; withVersionSuffix later
        // builds the same "<id>/<version>" path when it is not local.
        val configBean: ECConfigBean = Gson().fromJson(config, ECConfigBean::class.java)
        //把fullPath下整个文件夹copy到ECAppletConstants.Launcher.EC_APPLET_FOLDER+appId+"/"+configBean.version下
        val aimFullPath = ECAppletConstants.Launcher.EC_APPLET_FOLDER + appId + "/" + configBean.version
        ECFileUtil.syncCopyFolder(fullPath, aimFullPath)
        // Silent runs and runs without a collector stop once the files are in place.
        if (isSilent || flowCollector == null) {
            return
        }
        flowCollector.emit(dispatchUrlWhenConfigReady(configBean))
    }

    /**
     * Sends editiontype 0 for the debug edition and 1 otherwise; any status code other than 1
     * throws with the server's text, and appletDetailListener sees the entity before it is
     * returned.
     */
    internal suspend fun getMpDetailFromNetwork(isForceDebug: Boolean = false): ECAppletDetailEntity {
        val response = ECNetworkRepository.getApi().getMpDetail(
            JsonObject().apply {
                addProperty("appkey", appId)
                addProperty("editiontype", if (isForceDebug) 0 else 1)
            })

        if (response.status.code != 1) {
            throw Exception(response.status.text)
        }
        return (response.custom as ECAppletDetailEntity).let {
            appletDetailListener?.invoke(it)
            return@let it
        }
    }

    /**
     * A missing path or missing plugin.json leaves any existing config untouched; delete followed
     * by insert replaces the stored text. The completion log appears even when nothing was
     * written.
     */
    protected fun initConfig(path: String?) {
        if (path.isNullOrEmpty()) return
        val config = File("$path/plugin.json")
        if (config.exists() && config.isFile) {
            config.readText().let { text ->
                ECKVRepository.from(checkLocalForAppId(appId).replace(".weex", ""))
                    .delete("config")
                ECKVRepository.from(checkLocalForAppId(appId).replace(".weex", ""))
                    .insert("config", text)
            }
        }
        Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 初始化Config信息完成"))
    }

    /**
     * 向数据库写入配置
     */
    private fun updateDetailConfigs(detailEntity: ECAppletDetailEntity?) {
        if (detailEntity != null) {
            Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 初始化数据库写入平台参数"))
            if (detailEntity.params != null) {
                ECKVRepository.from(checkLocalForAppId(appId) + "_detail").replaceJson(detailEntity.params!!)
            }
            Gson().toJson(detailEntity).let {
                if (it.isNullOrEmpty()) return@let
                val element = JsonParser.parseString(it)
                if (element != null && element.isJsonObject) {
                    val jsonObject = element.asJsonObject
                    for (key in jsonObject.keySet()) {
                        // Primitives are stored as their plain value, so {"version":"2"} stores 2
                        // rather than the quoted "2"; objects and arrays are stored as JSON text.
                        ECKVRepository.from(checkLocalForAppId(appId)).insert(key, jsonObject.get(key).let { if (it.isJsonPrimitive) it.asString else it.toString() })
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null or empty expected hash or a missing zip; otherwise it is an exact
     * string match against MD5Util's result.
     */
    fun isHashCheckSuccess(portMd5: String?): Boolean {
        Timber.tag(launcherTag()).v(LogCreator.create("$appId >> 开始校验hash"))
        var result = false
        if (portMd5.isNullOrEmpty()) {
            result = false
        } else {
            val file = File("${ECAppletConstants.Launcher.EC_TMP_FOLDER}/$appId.zip")
            if (file.exists() && file.isFile) {
                result = portMd5 == MD5Util.getFileMD5(file)
            }
        }
        Timber.tag(launcherTag()).v(LogCreator.create("$appId >> hash校验" + (if (result) "" else "未") + "通过"))
        return result
    }

    /**
     * 解析indexURL
     */
    internal fun dispatchUrlWhenConfigReady(configBean: ECConfigBean, isLocal: Boolean = false): String {
        local = isLocal
        appletConfigListener?.invoke(configBean)
        if (appId.contains(".local") || pageUrl?.contains("$appId.local") == true) {
            local = true
            appId = appId.replace(".local", "")
            pageUrl = pageUrl?.replace("$appId.local", appId)
        }
        if (pageUrl?.startsWith("file://") == true) {
            Timber.tag(launcherTag()).v(LogCreator.create("file协议地址, 直接执行加载: $pageUrl"))
            return pageUrl!!
        }
        val indexURL = configBean.indexURL
        //如果pageUrl存在并以"h5://"+应用id开头, 获取父路径,从随后的indexURL中截取文件名称拼接上来
        if (!pageUrl.isNullOrEmpty() && pageUrl!!.startsWith("h5://$appId")) {
            val custom = pageUrl?.replace("h5://$appId", "") ?: ""
            if (custom.contains(".html")) {
                var modifiedUrl = pageUrl!!.replace("h5://", "file://${ECAppletConstants.Launcher.EC_APPLET_FOLDER}")
                modifiedUrl = modifiedUrl.replaceFirst(appId, appId.withVersionSuffix(local, configBean.version))
                // Cutting at ".html" drops any anchor or query before the existence check.
                val customFile = File(modifiedUrl.substringBefore(".html") + ".html")
                if (customFile.exists()) {
                    Timber.tag(launcherTag()).v(LogCreator.create("协议地址有锚点路径, 直接作为地址覆盖: $modifiedUrl"))
                    return modifiedUrl
                } else {
                    Timber.tag(launcherTag()).v(LogCreator.create("协议地址有锚点路径, 但文件未找到: ${customFile.path}"))
                    val urlResult: String = custom.run {
                        // prePath is the directory part of custom: "/sub/p.html" gives "/sub", so
                        // the whole custom is appended; "/p.html" gives "", so the directory comes
                        // from indexURL.
                        val prePath = substringBefore(".html").substringBeforeLast("/")
                        if (prePath.isNotEmpty()) {
                            Timber.tag(launcherTag()).v(LogCreator.create("存在indexURL子路径, 整体替换"))
                            "file://${ECAppletConstants.Launcher.EC_APPLET_FOLDER}${appId.withVersionSuffix(local, configBean.version)}$custom"
                        } else if (!indexURL.isNullOrEmpty() && indexURL.startsWith("h5://") && indexURL.contains(".html")) {
                            Timber.tag(launcherTag()).v(LogCreator.create("存在indexURL子路径, 部分替换"))
                            indexURL.replace(Regex("h5://(.*?)/"), "file://${ECAppletConstants.Launcher.EC_APPLET_FOLDER}${appId.withVersionSuffix(local, configBean.version)}/")
                                .substringBeforeLast(".html").substringBeforeLast("/") + custom
                        } else {
                            throw IllegalArgumentException(EpointUtil.getApplication().getString(R.string.ec_error_file_not_exists))
                        }
                    }
                    Timber.tag(launcherTag()).v(LogCreator.create("存在indexURL子路径, 替换锚点为子路径: $urlResult"))
                    return urlResult
                }
            }
        }
        // Reached when pageUrl is empty, is not an h5 URL for this appId, or has no ".html".
        Timber.tag(launcherTag()).v(LogCreator.create("协议地址没有子路径, 开始解析indexURL: $indexURL"))
        if (!indexURL.isNullOrEmpty() && indexURL.startsWith("h5://") && indexURL.contains(".html")) {
            return indexURL.replace(Regex("h5://(.*?)/"), "file://${ECAppletConstants.Launcher.EC_APPLET_FOLDER}${appId.withVersionSuffix(local, configBean.version)}/")
                .withPageUrlParamsSuffix().let {
                    Timber.tag(launcherTag()).v(LogCreator.create("存在indexURL子路径, 正则替换为: $it"))
                    return@let it
                }
        }
        // The fallback folder drops ".weex", and weex ids ("weex-" prefix or ".weex" suffix) load
        // index.js instead of index.html.
        return ("file://" + ECAppletConstants.Launcher.EC_APPLET_FOLDER + "/" + appId.withVersionSuffix(local, configBean.version).replace(".weex", "") + "/" + (if (isWeex()) "index.js" else "index.html"))
            .withPageUrlParamsSuffix().let {
                Timber.tag(launcherTag()).v(LogCreator.create("indexURL为空,使用默认index: $it"))
                return@let it
            }
    }

    private fun String.withPageUrlParamsSuffix(): String {
        val suffix = if (pageUrl?.contains("?") == true) pageUrl!!.substringAfterLast("?") else ""
        if (suffix.isEmpty()) {
            return this
        }
        return "$this${if (contains("?")) "&" else "?"}$suffix"
    }

    private fun isWeex(): Boolean = appId.startsWith("weex-") || appId.endsWith(".weex")

    private fun String.withVersionSuffix(isLocal: Boolean, version: String?): String {
        // Local runs, and configs without a version, resolve to "<id>/local"; otherwise the result
        // is "<id>/<version>".
        return if (isLocal || version.isNullOrEmpty()) {
            "${this}/local"
        } else {
            "${this}/${version}"
        }
    }

    /**
     * 获取日志Tag
     */
    internal fun launcherTag(): String {
        // Built from the current appId, so the tag changes after "_debug" is added or ".local" is
        // stripped.
        return "EC_Launcher_${if (isWeex()) "weex_" else "mp_"}${appId}"
    }

    /**
     * Only unknown-host and security exceptions are replaced with localized messages; every other
     * throwable passes through unchanged.
     */
    internal fun convertErrorDescription(throwable: Throwable): Throwable {
        var finalThrowable = throwable
        if (finalThrowable is UnknownHostException) {
            finalThrowable = Exception(EpointUtil.getApplication().getString(R.string.ec_error_network_failed))
        } else if (finalThrowable is GeneralSecurityException) {
            finalThrowable = Exception(EpointUtil.getApplication().getString(R.string.ec_error_security_exception))
        }
        return finalThrowable
    }

    internal fun checkLocalForAppId(baseAppId: String): String {
        return if (local) "$baseAppId.local" else baseAppId
    }

    companion object {
        /**
         * Held in the companion, so one value is shared by every launcher instance.
         */
        private var businessRestUrl: String? = ""

        /**
         * 业务侧以BaseUrl形式赋值
         *
         * @param url 可以为null,为null则使用ecservice内部默认地址
         */
        fun setBusinessRestUrl(url: String?) {
            this.businessRestUrl = url
        }

        /**
         * An explicitly set URL wins over the service provider's platform URL; a null or empty
         * result is returned as is, otherwise a trailing "/" is ensured, so "x/api" becomes
         * "x/api/".
         */
        fun provideBusinessUrl(): String? {
            var bizUrl = businessRestUrl
            if (bizUrl.isNullOrEmpty()) {
                bizUrl = ECServiceLoader.getNullable(IECInternalCommonInfoProvider::class.java)?.getPlatformRestUrl()
            }
            if (bizUrl.isNullOrEmpty()) {
                return bizUrl
            }
            return if (bizUrl.endsWith("/")) bizUrl else "$bizUrl/"
        }
    }
}
