package com.quaralia.workarea

import com.quaralia.core.application.FrmApplication
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.floating.ECFloatingLifecycleCallbacks
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.workplatform.helper.WplGrayModeHelper
import com.quaralia.workplatform.service.impl.WplInitServiceImpl
import com.quaralia.workplatform.util.WplLanguageUtil

/**
 * The application: sets up the shared utilities, then runs the app's own init service.
 */
class XYApplication : FrmApplication() {
    override fun onCreate() {
        super.onCreate()
        EpointUtil.init(this)
        registerActivityLifecycleCallbacks(ECFloatingLifecycleCallbacks())
        WplGrayModeHelper.init(this)
        WplLanguageUtil.initLanguage()
        EpointServiceLoader.getNullable(WplInitServiceImpl::class.java)?.personalInit()
    }
}
