/*
 * Sets up the process once in onCreate, one step after another: the shared util, floating-window
 * activity callbacks, the third-party delegators, web and Weex preparation, gray mode and
 * language. It then runs the work platform's personal init if that service is found and registers
 * the "workplatform" plugin provider. Finally it configures daily log recording and initialises
 * the message model from stored config values.
 */
package com.quaralia.workarea

import com.quaralia.app.R
import com.quaralia.core.application.FrmApplication
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.dailyrecords.DailyRecords
import com.quaralia.dailyrecords.RecordsConfig
import com.quaralia.workplatform.constants.WplCacheKeyConstants
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.core.initializer.ECWebPool
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.floating.ECFloatingLifecycleCallbacks
import com.quaralia.ec.weex.ECWeexHelper
import com.quaralia.message.model.MessageModel
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workplatform.WplPluginProvider
import com.quaralia.workplatform.helper.WplGrayModeHelper
import com.quaralia.workplatform.service.impl.WplInitServiceImpl
import com.quaralia.workplatform.util.WplLanguageUtil
import java.io.File

/**
 * The application: sets up the shared utilities, then runs the app's own init service.
 */
class XYApplication : FrmApplication() {
    override fun onCreate() {
        super.onCreate()
        EpointUtil.init(this)
        // Registered before any activity starts, so every activity of the process passes through
        // these callbacks.
        registerActivityLifecycleCallbacks(ECFloatingLifecycleCallbacks())
        ECThirdLibDelegatorRegister.init()
        ECWebPool.preload()
        ECWeexHelper.init(this)
        WplGrayModeHelper.init(this)
        WplLanguageUtil.initLanguage()
        // getNullable with ?. skips the personal init, instead of failing, when no implementation
        // is found.
        EpointServiceLoader.getNullable(WplInitServiceImpl::class.java)?.personalInit()
        // Routes addressed to the provider name "workplatform" reach WplPluginProvider.
        PluginRouter.getInstance().register("workplatform", WplPluginProvider())
        // Logs go to "epoint_log" under the external files directory, or under filesDir when that
        // is null. The upload URL is platform_url followed directly by "system/uploadlog".
        // Recording is on unless the stored level is exactly "0"; a missing value is also not "0",
        // so it turns recording on.
        DailyRecords.init(
            RecordsConfig.Builder()
                .setPath(File(getExternalFilesDir(null) ?: filesDir, "epoint_log").path)
                .setUploadUrl(getString(R.string.platform_url) + "system/uploadlog")
                .setOpenDailyRecords("0" != LocalKVUtil.getConfigValue(WplCacheKeyConstants.WplParamsConstants.PARAMS_DAILYRECORDS_LEVEL))
                .build()
        )
        // the message plugin as the start params last set it (they are applied again only when they change)
        MessageModel.getInstance().initConfig(LocalKVUtil.getConfigValue("message-channel-id"),
            LocalKVUtil.getConfigValue("message-rest-url"), LocalKVUtil.getConfigValue("message-mqtt-uri"))
    }
}
