package com.quaralia.ec.weex

import com.taobao.weex.bridge.JSCallback

/**
 * The "card.registerNotification" callbacks of the Weex cards, by module instance.
 */
internal val ecGlobalCardNotificationPool = HashMap<Int, JSCallback?>()
