/*
 * Sets up app-specific startup so that debug mode, the logger and request logging all follow one
 * flag.
 */
package com.quaralia.workarea.impl

import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.util.EpointUtil
import com.quaralia.platform.log.EpointLogger
import com.quaralia.workplatform.service.impl.WplInitServiceImpl

class InitServiceImpl(): WplInitServiceImpl() {
    override fun personalInit() {
        // This must run before the two reads below, so both logging switches come out disabled.
        EpointUtil.setDebug(false)

        //根据是否debug决定是否打印日志
        EpointLogger.init(EpointUtil.getDebug())
        SimpleRequest.NEED_LOG = EpointUtil.getDebug()
    }
}
