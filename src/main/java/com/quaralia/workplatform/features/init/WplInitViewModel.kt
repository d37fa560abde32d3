/*
 * Runs the start screen flow. It checks the device and build, chooses a launch image from cached
 * config, fetches start parameters and the tab list, and can run a countdown. At the end it posts
 * exactly one integer route code through initResultLiveData. dealJumpCountdown relies on
 * initialLaunch having already set the display time, and requestAppParams hands its result to
 * beforeEntranceMain and, for logged-in users, to requestTablist. The countdown and the network
 * path can both try to route: hasCountDownFlag decides which one does, and setInitResult with
 * initEndFlag lets only the first result through. Parameters, launch image descriptions and flags
 * are kept in LocalKVUtil and read back as cache on later runs, while crash logs, channel
 * statistics and start activity are uploaded on the side.
 */
package com.quaralia.workplatform.features.init

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils

import com.quaralia.app.R
import com.quaralia.app.restapi.FrameApiCall
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.app.util.DownloadUtil
import com.quaralia.app.util.VersionUtil
import com.quaralia.appboot.AppBootHelper
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.rxjava.observer.CustomDataTransformer
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.common.FileSavePath
import com.quaralia.core.util.common.JsonUtil
import com.quaralia.core.util.io.FileUtil
import com.quaralia.crashcatch.CrashFileUtil
import com.quaralia.ejs.epth5.db.Epth5ShareDbUtil
import com.quaralia.message.model.MessageModel
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.ui.component.lockfinger.util.FingerPrintUtil
import com.quaralia.ui.component.lockpattern.util.LockPatternUtil
import com.quaralia.workplatform.helper.WplAppTypeHelper
import com.quaralia.workplatform.helper.WplCacheHelper
import com.quaralia.workplatform.helper.WplEmpVersionHelper
import com.quaralia.workplatform.helper.WplGrayModeHelper
import com.quaralia.workplatform.helper.WplInnerCacheHelper
import com.quaralia.workplatform.helper.WplLoginHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lahm.library.EasyProtectorLib
import com.uber.autodispose.autoDispose

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.security.MessageDigest
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Holds per-screen state: the countdown, the chosen launch image, the jump URL and the once-only
 * end flag all live on this instance.
 */
class WplInitViewModel : BaseViewModel() {
    // 启动页倒计时时长（毫秒）
    private var during: Long = 0

    /**
     * Non-null only while a countdown subscription is held; recoverJumpAdvertiseDeal reads null as
     * "the countdown was stopped".
     */
    private var countdownDisposable: Disposable? = null

    /**
     * Refreshed from the app-init-jump-url config in checkCache and dealAppStartParams; when
     * non-empty it overrides every other route with result 2.
     */
    private var jumpUrl: String? = null

    // 是否已经走有广告页倒计时的流程
    private var hasCountDownFlag = false

    /**
     * Guards setInitResult so the screen receives at most one result; requestAppParams sets it
     * back to false when it starts a new parameter request.
     */
    var initEndFlag: Boolean = false

    /**
     * Resolved once per view model; it supplies login state, EMP parameter init, the platform REST
     * URL and the app key.
     */
    val mCommonInfoProvider =
        EpointServiceLoader.get(
            ICommonInfoProvider::class.java
        )

    val gson = Gson()

    /**
     * Posts the remaining countdown seconds, and only while hasCountDownFlag is true.
     */
    val druingLiveData = SingleLiveData<Long>()
    /**
     * Carries a user-facing message when the device check, platform check or APK hash check fails.
     */
    val environmentErrorLiveData = SingleLiveData<String>()
    /**
     * Receives the single route code from setInitResult: 2 jump URL, 10 main, 11 fingerprint, 12
     * or 13 gesture lock, 0 when no login path applies, -1 no parameters, -2 no tab list, -3 tab
     * list refused with 417 or 401.
     */
    val initResultLiveData = SingleLiveData<Int>()
    /**
     * Carries the network error text when start parameters fail and no cache of any kind is
     * available.
     */
    val initErrorLiveData = SingleLiveData<String>()

    /**
     * Memo for initialLaunch; once it is non-empty, later calls return it without reading config
     * again.
     */
    var initImagePath: String = ""
    /**
     * Link of the chosen launch bean; it is set even when the image path is rejected later.
     */
    var webJumpUrl: String? = ""
    /**
     * Wait used when caches exist but the bean's time is under one second: 3000 ms gives a silent
     * 3-second countdown.
     */
    private val appParamsDefaultWaitTime: Long = 3000

    /* AppBoot初始化及更新路径配置 */
    fun initAppBoot() {
        AppBootHelper.init(EpointUtil.getApplication())
        val enableDefaultPath =
            EpointUtil.getApplication().getString(R.string.enable_default_appboot_path)

        // 开启默认路径时，根据平台地址设置检查及更新路径
        if (TextUtils.equals(enableDefaultPath, "1")) {
            // Only the /rest/mobile segment is removed. Both paths are then built with exactly one
            // slash, so a base ending in /app, with or without a trailing slash, gives
            // /app/pluginjson/appboot and /app/pluginjson.
            val baseUrl =
                EpointUtil.getApplication().getString(R.string.platform_url)
                    .replace("/rest/mobile", "")
            val checkPath =
                if (baseUrl.endsWith("/")) baseUrl + "pluginjson/appboot" else "$baseUrl/pluginjson/appboot"
            val appPath =
                if (baseUrl.endsWith("/")) "${baseUrl}pluginjson" else "$baseUrl/pluginjson"
            AppBootHelper.checkJsonUrl = checkPath
            AppBootHelper.updateJsonUrl = appPath
        }
    }

    /**
     * 检测环境
     * @return Boolean 环境是否正常
     */
    fun checkEnvironment(): Boolean {
        // The emulator, root and Xposed probes run only when app_env_check is "1", because &&
        // short-circuits them otherwise.
        val checkEmulator =
            "1" == EpointUtil.getApplication().getString(R.string.app_env_check)
                    && (EasyProtectorLib.checkIsRunningInEmulator(EpointUtil.getApplication(), null)
                    || EasyProtectorLib.checkIsRoot() || EasyProtectorLib.checkIsXposedExist())
        if (checkEmulator) {
            environmentErrorLiveData.postValue(EpointUtil.getApplication().getString(R.string.warn_device_unsafe))
            return false
        }
        // Platform validation only has an effect in debug builds; see checkPlatformConfig.
        if (!checkPlatformConfig()) {
            environmentErrorLiveData.postValue(
                EpointUtil.getApplication().getString(
                    R.string.warn_platform_wrong
                )
            )
            return false
        }
        return true
    }

    /**
     * 启动页配置处理
     * @param deviceType Int
     */
    fun initialLaunch(deviceType: Int): String {
        if (!TextUtils.isEmpty(initImagePath)) {
            // 已设置，直接返回
            return initImagePath
        }
        // The default bean comes from the defaultLanuch config and may be null; a festival bean
        // that is active now replaces it and switches the image directory.
        var launchBean = getDefaultLaunchBean()
        var launchImageDir = getDefaultLanuchDir()
        val festivalLaunchBeans = getFestivalLaunchBeans()
        val currentTimeStamp = System.currentTimeMillis()
        if (festivalLaunchBeans.isNotEmpty()) {
            for (bean in festivalLaunchBeans) {
                // Both bounds are exclusive, and a missing start or end counts as 0, so a bean
                // without an end date never matches; the first active bean in list order wins.
                if (currentTimeStamp > (bean.startdate ?: 0L) && currentTimeStamp < (bean.enddate
                        ?: 0L)
                ) {
                    launchBean = bean
                    launchImageDir = getFesLanuchDir()
                    break
                }
            }
        }
        if (launchBean != null) {
            val imgUrl = getImgurl(deviceType, launchBean)
            // Only image addresses that carry filename= are used; any other address leaves during
            // and webJumpUrl untouched and the method returns "".
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains(TAG_FILENAME)) {
                try {
                    // A during of "2.5" gives 2500 ms, and null gives 0; non-numeric text is
                    // caught and keeps the previous during.
                    this.during = ((launchBean.during ?: "0").toDouble() * 1000).toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                webJumpUrl = launchBean.url
                // The offset of 9 skips filename=, so everything after its first occurrence
                // becomes the file name, e.g. ...filename=a.png gives a.png.
                val fileName = imgUrl.substring(imgUrl.indexOf(TAG_FILENAME) + 9)
                // The path is used only if it resolves inside the chosen directory; existence of
                // the file on disk is not checked here.
                if (isInLaunchDir(launchImageDir, fileName)) {
                    initImagePath = launchImageDir + File.separator + fileName
                    return initImagePath
                }
            }
        }
        return ""
    }

    /**
     * 启动页添加倒计时Timer
     */
    fun dealJumpCountdown() {
        val hasCache = checkCache()
        // A visible countdown needs both the caches and a launch time of at least one second.
        hasCountDownFlag = hasCache && during >= 1000
        // Worked cases: no cache gives 0 and no timer; cache with during 2500 shows 2 seconds;
        // cache with during 500 falls back to the 3-second default and runs without posting.
        val countTime = if (!hasCache) 0L else ((if (!hasCountDownFlag) appParamsDefaultWaitTime else during) / 1000)
        // When countTime is 0 nothing routes from here; the network path in beforeEntranceMain or
        // requestTablist routes instead, because hasCountDownFlag is false.
        if (countTime > 0) {
            WplInitTimeHelper.dTag("倒计时开始：$countTime")
            if (hasCountDownFlag) {
                druingLiveData.postValue(countTime)
            }
            // intervalRange(0, countTime + 1) emits 0 through countTime one second apart, starting
            // at once. For countTime 2 the screen sees 2, 1, 0, and completion arrives about two
            // seconds in and calls goLoginOrMain.
            countdownDisposable = Observable.intervalRange(0, (countTime + 1), 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (hasCountDownFlag) {
                        druingLiveData.postValue(countTime - it)
                    }
                }
                .doOnComplete {
                    WplInitTimeHelper.dTag("倒计时结束")
                    goLoginOrMain()
                }
                .autoDispose(this)
                .subscribe()
        }
    }

    /**
     * App参数获取及请求结果缓存处理
     */
    fun requestAppParams() {
        WplInitTimeHelper.dTag("appparams请求开始")
        // Reset so that this request can post a result even if an earlier flow already ended.
        initEndFlag = false
        requestAppParamsNet(object : SimpleCallBack<Boolean> {
            override fun onResponse(obj: Boolean?) {
                WplInitTimeHelper.dTag("appparams结束")
                // The hash check runs only after parameters are handled and compares against the
                // locally stored app-apk-hash value; on a mismatch the flow stops without a route
                // code.
                if (!checkApkHash()) {
                    environmentErrorLiveData.postValue(
                        EpointUtil.getApplication()
                            .getString(R.string.warn_hash_wrong)
                    )
                    return
                }
                beforeEntranceMain()
            }

            // Fallback order on failure: the existing parameter cache, then the bundled inner
            // cache processed as if it had just been fetched, and otherwise the error text plus
            // result -1. Both fallbacks go through onResponse, so the hash check still applies.
            override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                if (WplCacheHelper.checkAppParamsCache()) {
                    onResponse(true)
                } else {
                    val errData = WplInnerCacheHelper.getAppParamsCache()
                    if (errData != null) {
                        // 处理内置缓存的参数
                        dealAppStartParams(errData)
                        onResponse(true)
                    } else {
                        WplInitTimeHelper.dTag("appparams请求异常")
                        // 无可用参数缓存，初始化失败
                        initErrorLiveData.postValue(errorText)
                        setInitResult(-1)
                    }
                }
            }
        })
    }

    /**
     * App参数获取结束后主页面流程需要处理的内容
     */
    fun beforeEntranceMain() {
        // 配置了跳转URL时走跳转流程
        if (!TextUtils.isEmpty(jumpUrl)) {
            // While a visible countdown runs, routing is left to its completion; otherwise result
            // 2 is posted now.
            if (!hasCountDownFlag) {
                //如果尚未出现倒计时结果，就直接处理
                setInitResult(2)
            }

        } else if (WplLoginHelper.isPostLogin()) {
            // 启动已登录的流程
            requestTablist()
        } else if (mCommonInfoProvider.isLogin() && WplLoginHelper.isLoginFinish()) {
            // For the normal login state the gesture setting is queried and the tab list fetched;
            // requestTablist then does the routing.
            checkEnableGesturePassword()
            requestTablist()
        } else if (!hasCountDownFlag) {
            // No login path applies: route 0 now, unless a countdown will route instead.
            setInitResult(0)
        }
    }

    /**
     * 多渠道版本下载统计数据上传
     */
    fun downloadChannelStatistics() {
        // Upload happens only when start_multi_channel_count is "1" and the multi_channel_tag flag
        // is not yet "1". The flag is set after a successful emission, so a failed upload leaves
        // it unset and a later call tries again.
        val needCount = "1" == EpointUtil.getApplication()
            .getString(R.string.start_multi_channel_count) && "1" != LocalKVUtil.getConfigValue(
            "multi_channel_tag"
        )
        if (needCount) {
            val observable = SystemApiCall.uploadAppDownloadTag()
            // The API may return null, in which case nothing is sent; errors are ignored.
            observable?.compose(Transformer.switchSchedulers())?.subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {
                    LocalKVUtil.setConfigValue("multi_channel_tag", "1")
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        }
    }

    /**
     * 异常信息上传
     */
    fun uploadCrashInfo() {
        // The whole job runs on an io thread. Java crash files are handled one at a time, each
        // blocking until the sm.provider.operation route calls back, and only then are uploads
        // started.
        Observable.just(1).map { integer ->
            val javaFiles = crashCatchErrorJavaFile()
            // A Java crash file gets its encrypted text and is uploaded with the native ones.
            val encryptedFiles = ArrayList<File>()
            for (file in javaFiles) {
                // When log upload is not allowed, crash files are deleted instead of kept.
                if (!enableUploadErrorLog()) {
                    clearCrashInfo(file)
                    continue
                }
                val content = readFile(file)
                val params = HashMap<String, String?>()
                params["method"] = "encryptSM2"
                params["plaintext"] = content
                // The latch turns the route callback into a blocking step, so encryptedFiles is
                // complete before the upload loop begins.
                val countDownLatch = CountDownLatch(1)
                PluginRouter.getInstance().route(
                    EpointUtil.getApplication(), "sm.provider.operation", params,
                    object : SimpleCallBack<JsonObject> {
                        override fun onResponse(obj: JsonObject?) {
                            // The file's plain text is overwritten with the result field, so only
                            // the returned form remains on disk.
                            file.writeText(JsonUtil.parseJsonObject(obj, "result"))
                            encryptedFiles.add(file)
                            countDownLatch.countDown()
                        }

                        // On failure the file is neither added nor deleted in this run.
                        override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                            countDownLatch.countDown()
                        }
                    }
                )
                countDownLatch.await()
            }
            val nativeFiles = crashCatchErrorNativeFile()
            // Native crash files are sent unchanged; only Java files whose conversion succeeded
            // join them.
            for (file in nativeFiles + encryptedFiles) {
                if (!enableUploadErrorLog()) {
                    clearCrashInfo(file)
                    continue
                }
                val observable = SystemApiCall.uploaderrorlog(file)
                observable?.subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Any) {
                        // A file is deleted only after its upload emits. Failed uploads keep it
                        // for the next start.
                        clearCrashInfo(file)
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
            }
            integer
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 启动活跃度日志上传
     */
    fun appHotStart() {
        // Activity report whose outcome is ignored; autoDispose ties the subscription to this view
        // model's lifecycle.
        val observable =
            SystemApiCall.appHotStart(true).compose(Transformer.switchSchedulers())
        observable.autoDispose(this).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Any) {}

            override fun onError(e: Throwable) {}

            override fun onComplete() {}
        })
    }

    /**
     * debug模式下是否允许上传异常日志
     */
    fun enableUploadErrorLog(): Boolean {
        // Upload is refused only for debug builds where allow_debug_upload_error_log is not "1";
        // non-debug builds always return true.
        if (!TextUtils.equals(
                EpointUtil.getApplication()
                    .getString(R.string.allow_debug_upload_error_log), "1"
            ) && EpointUtil.getDebug()
        ) {
            return false
        }
        return true
    }

    /**
     * 点击了倒计时结束跳过按钮的处理
     */
    fun onJump() {
        // The timer is disposed first so its completion cannot route a second time; setInitResult
        // would also drop a second result.
        destoryCountDownDisposable()
        goLoginOrMain()
    }

    /**
     * Stops the countdown without routing and zeroes during, leaving countdownDisposable null for
     * recoverJumpAdvertiseDeal.
     */
    fun jumpAdvertiseDeal() {
        // 跳转广告页，APP进入离开时的处理
        destoryCountDownDisposable()
    }

    fun recoverJumpAdvertiseDeal() {
        // 跳转广告页，从广告页返回启动页时的处理
        if (hasCountDownFlag && countdownDisposable == null && checkCache()) {
            goLoginOrMain()
        }
    }

    /**
     * 校验apk签名hash
     */
    private fun checkApkHash(): Boolean {
        // Checked only when app_checkhash_enable is "1" in a non-debug build; it passes when the
        // stored value contains this APK's fingerprint, so one stored value can hold several
        // fingerprints.
        if ("1" == EpointUtil.getApplication().getString(R.string.app_checkhash_enable)
            && !EpointUtil.getDebug()
        ) {
            val hash = LocalKVUtil.getConfigValue("app-apk-hash")
            val apkHash = getApkHash(EpointUtil.getApplication())
            return hash.contains(apkHash)
        }
        return true
    }

    /**
     * 获取当前应用的签名信息
     */
    @Suppress("DEPRECATION")
    private fun getApkHash(context: Context): String {
        try {
            // Uses the first signing certificate; its SHA1 is written as upper-case hex pairs
            // joined by colons, e.g. bytes 0x0A and 0xFF give 0A:FF.
            val packageInfo: PackageInfo = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val certificatesArray = packageInfo.signatures!![0].toByteArray()
            val instance: MessageDigest = MessageDigest.getInstance("SHA1")
            val digest: ByteArray = instance.digest(certificatesArray)
            val sb = StringBuilder()
            for (b in digest) {
                // Masking with 0xFF maps negative bytes into 00 to FF before hex conversion;
                // single-digit results get a leading 0.
                val sign = Integer.toHexString(0xFF and b.toInt()).uppercase(Locale.US)
                if (sign.length == 1) {
                    sb.append("0")
                }
                sb.append(sign).append(":")
            }
            val result = sb.toString()
            // Removes the trailing colon left by the loop.
            return result.substring(0, result.length - 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure in the package lookup or the digest returns an empty string.
        return ""
    }

    /**
     * 校验配置的平台是否合法
     */
    private fun checkPlatformConfig(): Boolean {
        // Non-debug builds skip the check and pass.
        if (EpointUtil.getDebug()) {
            // 从资源文件中获取当前app应用的平台值
            val platform = EpointUtil.getApplication().getString(R.string.platform)
            return checkPlatformLegal(platform)
        }
        return true
    }

    /**
     * Returns true only for an exact, case-sensitive match with an entry of all_platform_type.
     */
    private fun checkPlatformLegal(platform: String): Boolean {
        val platformArr =
            EpointUtil.getApplication().resources.getStringArray(R.array.all_platform_type)
        for (item in platformArr) {
            if (TextUtils.equals(item, platform)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null when nothing is stored or the stored JSON does not parse.
     */
    private fun getDefaultLaunchBean(): WplInitLaunchBean? {
        val defaultLanuchJson = LocalKVUtil.getConfigValue("defaultLanuch")
        if (TextUtils.isEmpty(defaultLanuchJson)) {
            return null
        }
        return try {
            gson.fromJson<WplInitLaunchBean>(
                defaultLanuchJson,
                object : TypeToken<WplInitLaunchBean>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A parse error, or a null parse result assigned to the non-null list type, falls back to an
     * empty list.
     */
    private fun getFestivalLaunchBeans(): List<WplInitLaunchBean> {
        val json = LocalKVUtil.getConfigValue("festivalLanuch")
        return try {
            val festivalLanuchBeans: List<WplInitLaunchBean> =
                gson.fromJson<List<WplInitLaunchBean>>(
                    json,
                    object : TypeToken<List<WplInitLaunchBean>>() {}.type
                )
            festivalLanuchBeans
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * 按设备类型获取启动图地址
     *
     * @param deviceType Int
     * @param bean WplInitLaunchBean
     * @return String
     */
    private fun getImgurl(deviceType: Int, bean: WplInitLaunchBean): String {
        // deviceType 1 reads pad_vertical, 2 reads pad_horizontal, and any other value reads
        // phone; a missing field becomes "".
        return when (deviceType) {
            1 -> bean.pad_vertical
            2 -> bean.pad_horizontal
            else -> bean.phone
        } ?: ""
    }

    /**
     * 判断各项缓存是否有
     */
    private fun checkCache(): Boolean {
        // Without the app parameter cache nothing counts as cached; as a side effect, jumpUrl is
        // refreshed from config here.
        if (WplCacheHelper.checkAppParamsCache()){
            jumpUrl = LocalKVUtil.getConfigValue("app-init-jump-url")
            return when {
                // A jump URL needs no tab list, while a logged-in user also needs the tab list
                // cache before the countdown path is used.
                !TextUtils.isEmpty(jumpUrl) -> {
                    // 配置了跳转URL
                    true
                }
                WplLoginHelper.isPostLogin() || (mCommonInfoProvider.isLogin() && WplLoginHelper.isLoginFinish()) -> {
                    // 已登录时还需要tabList缓存
                    WplCacheHelper.checkTabListCache()
                }
                else -> true
            }
        }
        return false
    }

    /**
     * Results are moved to an io thread so dealAppStartParams runs off the main thread, and the
     * callback then returns on the main thread. Any error is reported as code -1 with the
     * exception message.
     */
    private fun requestAppParamsNet(callBack: SimpleCallBack<Boolean>?) {
        val observable = SystemApiCall.getAppStartParams()
        observable.compose(Transformer.switchSchedulers(false))
            .observeOn(Schedulers.io())
            .compose(object : CustomDataTransformer<JsonObject, Boolean>() {
                override fun handleCustomData(data: JsonObject): Boolean {
                    dealAppStartParams(data)
                    return true
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Boolean) {
                    callBack?.onResponse(t)
                }

                override fun onError(e: Throwable) {
                    callBack?.onFailure(-1, e.message, null)
                }

                override fun onComplete() {}
            })
    }

    /**
     * 处理及转换Start接口返回的数据
     * @param data JsonObject
     */
    private fun dealAppStartParams(data: JsonObject) {
        WplInitTimeHelper.dTag("appparams请求结束开始缓存处理")
        // Launch image descriptions are stored first; images are downloaded only when their
        // description changed.
        if (data.has("launchpic")) {
            downLoadLaunchImage(data["launchpic"].asJsonObject)
        }
        // hasface and hassms are stored as the raw strings received.
        if (data.has("hasface")) {
            val hasface = data["hasface"].asString
            LocalKVUtil.setConfigValue("hasface", hasface)
        }
        if (data.has("hassms")) {
            val hassms = data["hassms"].asString
            LocalKVUtil.setConfigValue("hassms", hassms)
        }

        if (data.has("theme") && !data["theme"].isJsonNull) {
            val theme = data["theme"].asString
            // Any theme value other than gray turns gray mode off.
            WplGrayModeHelper.changeGrayMode(if ("gray" == theme) "1" else "0")
        }
        if (data.has("apptype") && !data["apptype"].isJsonNull) {
            // apptype is applied only when present and non-null, and the "0" fallback covers a
            // null string.
            data.get("apptype")?.asString?.also {
                WplAppTypeHelper.setAppType(it)
            } ?: WplAppTypeHelper.setAppType("0")
        }
        // A missing or null empversion is stored and applied as 0.
        val empversion: Int = if (data.has("empversion") && !data["empversion"].isJsonNull) {
            data.get("empversion")?.asInt ?: 0
        } else {
            0
        }
        LocalKVUtil.setConfigValue("empversion", "$empversion")
        WplEmpVersionHelper.setEmpVersion(empversion)

        // An absent or null key stores "", clearing the previous value.
        val iconurl = data["iconurl"]?.takeUnless { it.isJsonNull }?.asString ?: ""
        LocalKVUtil.setConfigValue("iconurl", iconurl)

        val sso_url = data["sso_url"]?.takeUnless { it.isJsonNull }?.asString ?: ""
        LocalKVUtil.setConfigValue("sso_url", sso_url)

        // getParams runs before jumpUrl is read again below, so an app-init-jump-url entry written
        // from params can take effect in this same start.
        if (data.has("params")) {
            getParams(data["params"].asJsonObject)
        }
        // 初始化EMP参数
        mCommonInfoProvider.initEMPParams()

        jumpUrl = LocalKVUtil.getConfigValue("app-init-jump-url")


        // 缓存平台地址及AppKey
        LocalKVUtil.setConfigValue(
            "key_PlatformURL",
            mCommonInfoProvider.getPlatformRestUrl()
        )
        // oauth-client-id is stored as the same value as the app key.
        LocalKVUtil.setConfigValue("key_AppKey", mCommonInfoProvider.getAppKey())
        LocalKVUtil.setConfigValue("oauth-client-id", mCommonInfoProvider.getAppKey())
    }

    /**
     * 启动页资源与与缓存处理
     * @param launchInfo JsonObject
     */
    private fun downLoadLaunchImage(launchInfo: JsonObject) {
        val defaultLaunchKey = "defaultLanuch"
        val festivalLaunchKey = "festivalLanuch"
        if (launchInfo.has("default")) {
            val defaultJsonObject = launchInfo["default"].asJsonObject
            val defaultLanuchJson = defaultJsonObject.toString()
            // The previous JSON is read before it is overwritten, so the comparison below sees the
            // old value; identical JSON downloads nothing.
            val cacheLanuchJson = LocalKVUtil.getConfigValue(defaultLaunchKey)
            LocalKVUtil.setConfigValue(defaultLaunchKey, defaultLanuchJson)
            val bean: WplInitLaunchBean = try {
                gson.fromJson<WplInitLaunchBean>(
                    defaultJsonObject,
                    object : TypeToken<WplInitLaunchBean>() {}.type
                )
            } catch (e: Exception) {
                // A default entry that fails to parse gives an empty bean, whose null image fields
                // download nothing.
                WplInitLaunchBean()
            }
            if (!TextUtils.equals(defaultLanuchJson, cacheLanuchJson)) {
                downloadDefaultLanuchDir(bean)
            }
        }
        if (launchInfo.has("fes")) {
            val fesJsonArray = launchInfo["fes"].asJsonArray
            val festivalLanuchJson = fesJsonArray.toString()
            val cacheLanuchJson = LocalKVUtil.getConfigValue(festivalLaunchKey)
            LocalKVUtil.setConfigValue(festivalLaunchKey, festivalLanuchJson)
            val festivalLanuchBeans: List<WplInitLaunchBean> = try {
                gson.fromJson(
                    fesJsonArray,
                    object : TypeToken<List<WplInitLaunchBean>>() {}.type
                )
            } catch (e: Exception) {
                // A fes array that fails to parse is still stored but downloads nothing.
                ArrayList()
            }
            if (!TextUtils.equals(festivalLanuchJson, cacheLanuchJson)) {
                downloadFesLanuchDir(festivalLanuchBeans)
            }
        }
    }

    private fun checkEnableGesturePassword() {
        // Queried only when gesture net is enabled, and the response is ignored here.
        if (VersionUtil.enableGestureNet()) {
            FrameApiCall.checkEnableGesturePassword()
                .compose(Transformer.switchSchedulers(false))
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Any) {}

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }
    }

    private fun requestTablist() {
        // Without a tab list cache the route waits for the network; with a cache the network call
        // only refreshes it in the background.
        if (!WplCacheHelper.checkTabListCache()) {
            WplInitTimeHelper.dTag("tablist请求开始（无缓存）")
            requestTablistNet(object : SimpleCallBack<Boolean> {
                override fun onResponse(obj: Boolean?) {
                    WplInitTimeHelper.dTag("tablist获取结束（无缓存）")
                    if (!hasCountDownFlag) {
                        goLoginOrMain()
                    }
                }

                override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                    WplInitTimeHelper.dTag("tablist请求异常（无缓存）")
                    // 417 or 401 ends the flow with -3 and does not fall back to the inner cache.
                    if (code == 417 || code == 401) {
                        setInitResult(-3)
                    } else {
                        // For other failures the bundled tab list is saved as the cache and then
                        // handled like a successful fetch.
                        val cachedErrData = WplInnerCacheHelper.getTablistCache()
                        if (cachedErrData != null) {
                            WplCacheHelper.setTabListCache(cachedErrData.toString())
                            onResponse(true)
                        } else {
                            setInitResult(-2)
                        }
                    }
                }
            })
        } else {
            WplInitTimeHelper.dTag("tablist请求开始（有缓存）")

            // 获取后台tabList接口数据
            requestTablistNet(null)
            // With a cache the route is taken at once, unless a countdown will route instead.
            if (!hasCountDownFlag) {
                goLoginOrMain()
            }
        }
    }

    private fun requestTablistNet(callBack: SimpleCallBack<Boolean>?) {
        val observable = SystemApiCall.getTabList()
        observable.compose(Transformer.switchSchedulers())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Any) {
                    callBack?.onResponse(true)
                }

                override fun onError(e: Throwable) {
                    // HTTP failures keep their status code so requestTablist can pick out 401 and
                    // 417; all other errors become -1.
                    callBack?.onFailure((e as? retrofit2.HttpException)?.code() ?: -1, e.message, null)
                }

                override fun onComplete() {}
            })
    }

    /**
     * 获取本地异常文件
     */
    private fun crashCatchErrorJavaFile(): List<File> {
        val crashFileUtil = CrashFileUtil.getInstance()
        return crashFileUtil.javaCrashFiles
    }

    /**
     * 获取本地异常文件
     */
    private fun crashCatchErrorNativeFile(): List<File> {
        val crashFileUtil = CrashFileUtil.getInstance()
        return crashFileUtil.nativeCrashFiles
    }

    internal fun clearCrashInfo(file: File) {
        FileUtil.deleteFile(file)
    }

    private fun readFile(file: File): String {
        try {
            val reader = BufferedReader(FileReader(file))
            var line = reader.readLine()
            var result = ""
            while (line != null) {
                // For a line such as abc, the template after trimIndent appends abc followed by a
                // newline.
                result += "\n                     $line\n                     \n                     ".trimIndent()
                line = reader.readLine()
            }
            reader.close()
            return result
        } catch (e: java.lang.Exception) {
        }
        // Any read error returns an empty string, which is then sent on to the conversion route.
        return ""
    }

    /**
     * 下载默认启动画面
     */
    private fun downloadDefaultLanuchDir(bean: WplInitLaunchBean) {
        // All three device variants are fetched so that any deviceType can find its image later.
        downloadImg(bean.phone, true)
        downloadImg(bean.pad_horizontal, true)
        downloadImg(bean.pad_vertical, true)
    }

    /**
     * 下载节日启动画面
     */
    private fun downloadFesLanuchDir(festivalLanuchBeans: List<WplInitLaunchBean>) {
        // The images of every festival bean go into the festival directory, whether or not the
        // bean is active now.
        for (bean in festivalLanuchBeans) {
            downloadImg(bean.phone, false)
            downloadImg(bean.pad_horizontal, false)
            downloadImg(bean.pad_vertical, false)
        }
    }

    private fun downloadImg(url: String?, isDefault: Boolean) {
        // Addresses without filename= are ignored; the name is cut out the same way as in
        // initialLaunch, so both use the same path.
        if (url != null && !TextUtils.isEmpty(url) && url.contains(
                TAG_FILENAME
            )
        ) {
            val fileName = url.substring(url.indexOf(TAG_FILENAME) + 9)
            val dir = if (isDefault) getDefaultLanuchDir() else getFesLanuchDir()
            // Names that resolve outside the directory, such as ../x.png, are skipped.
            if (!isInLaunchDir(dir, fileName)) {
                return
            }
            DownloadUtil.download(
                url,
                fileName,
                dir,
                false,
                null,
                null
            )
        }
    }

    private fun isInLaunchDir(dir: String, fileName: String): Boolean {
        return try {
            // Canonical paths resolve .. and symbolic links. The target must sit strictly below
            // the base, so the base itself or a sibling such as defaultLanuch2 fails, and any
            // error counts as outside.
            val base = File(dir).canonicalFile
            val target = File(base, fileName).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取启动页默认图片文件目录
     * @return String
     */
    private fun getDefaultLanuchDir(): String {
        return FileSavePath.getStoragePath() + "defaultLanuch"
    }

    /**
     * 获取节日启动页图片文件目录
     * @return String
     */
    private fun getFesLanuchDir(): String {
        return FileSavePath.getStoragePath() + "fesLanuch"
    }

    private fun getParams(paramsObject: JsonObject) {
        var messageChannel = ""
        var messageRestUrl = ""
        var messageMqttUrl = ""
        // 以app_key区分缓存的启动参数
        val startAppParamsKey =
            EpointUtil.getApplication().getString(R.string.app_key) + "_" + "params_startappparams"
        val cacheStartAppParams = LocalKVUtil.getConfigValue(startAppParamsKey)
        val paramsResponse = paramsObject.toString()
        // setAppParamsCache receives the new and previous params JSON, and only a true result
        // applies the new values to config.
        val cacheForce = WplCacheHelper.setAppParamsCache(
            paramsResponse,
            cacheStartAppParams
        )
        if (cacheForce) {
            val cacheParamsObject: JsonObject? = gson.fromJson(
                cacheStartAppParams,
                object : TypeToken<JsonObject>() {}.type
            )
            val cacheKeyArr = (cacheParamsObject ?: JsonObject()).keySet()
            val cacheKeySet = paramsObject.keySet()
            // Keys in the previous params that are missing now are blanked, e.g. old keys a and b
            // with new key a clears b.
            for (key in cacheKeyArr) {
                if (!cacheKeySet.contains(key)) {
                    LocalKVUtil.setConfigValue(key, "")
                }
            }
            for ((key, element) in paramsObject.entrySet()) {
                val value = element.asString
                // Empty new values are not written, so a key sent empty keeps whatever it held
                // before.
                if (!TextUtils.isEmpty(value)) {
                    LocalKVUtil.setConfigValue(key, value)
                }
                if (TextUtils.equals(
                        "message-channel-id",
                        key
                    )
                ) {
                    messageChannel = value
                }
                if (TextUtils.equals(
                        "message-rest-url",
                        key
                    )
                ) {
                    messageRestUrl = value
                }
                if (TextUtils.equals(
                        "message-mqtt-uri",
                        key
                    )
                ) {
                    messageMqttUrl = value
                }
            }
            // The message channel, REST and MQTT values collected above go to MessageModel in one
            // call, as empty strings when they are absent.
            MessageModel.getInstance()
                .initConfig(messageChannel, messageRestUrl, messageMqttUrl)
            Epth5ShareDbUtil.savePlatformShareParams(paramsObject)
        }
    }

    private fun goLoginOrMain() {
        // Checks run in this order: jump URL; normal login, which gives 11 for fingerprint, 12 or
        // 13 for a gesture lock depending on enableGestureNet, and otherwise 10; business-managed
        // login 10; else 0. Unlike beforeEntranceMain, normal login is tested before isPostLogin.
        if (!TextUtils.isEmpty(jumpUrl)) {
            // 配置了跳转URL时走跳转流程
            setInitResult(2)
        } else if (mCommonInfoProvider.isLogin() && WplLoginHelper.isLoginFinish()) {
            // 启动已登录的流程
            if (FingerPrintUtil.isFingerOpen()) {
                setInitResult(11)
            } else if (LockPatternUtil.isLockpatternOpen()) {
                if (VersionUtil.enableGestureNet()) {
                    setInitResult(12)
                } else {
                    setInitResult(13)
                }
            } else {
                setInitResult(10)
            }
        } else if (WplLoginHelper.isPostLogin()) {
            // 业务自行处理登录态的流程，直接进入主页
            setInitResult(10)
        } else {
            setInitResult(0)
        }
    }

    private fun setInitResult(type: Int) {
        // Only the first call takes effect; it also stops any countdown so that no later
        // completion routes again.
        if (!initEndFlag) {
            WplInitTimeHelper.end("初始话流程结果：$type")
            initEndFlag = true
            destoryCountDownDisposable()
            initResultLiveData.postValue(type)
        }
    }

    private fun destoryCountDownDisposable() {
        // Zeroing during and clearing the disposable let recoverJumpAdvertiseDeal see the
        // countdown as stopped.
        during = 0
        countdownDisposable?.dispose()
        countdownDisposable = null
    }

    companion object {
        /**
         * Query marker whose 9 characters match the + 9 offsets used to cut out file names.
         */
        private const val TAG_FILENAME = "filename="
    }
}
