/*
 * Keeps one shared Gson instance in the companion for JSON conversion.
 */
package com.quaralia.workarea.project.utils

import com.google.gson.Gson

/**
 * 辅助类
 */

class CommUtils {

    companion object {
        /**
         * gson解析工具
         */
        val gson = Gson()

    }

}
