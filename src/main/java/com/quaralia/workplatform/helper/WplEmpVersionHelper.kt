/*
 * Caches the empversion config value in memory, reading local config only while the cached value
 * is -1. A missing or non-numeric value parses to -1, so it is re-read on every call.
 */
package com.quaralia.workplatform.helper

import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.common.StringUtil

/**
 * 中台版本相关Helper
 */
object WplEmpVersionHelper {

    /**
     * empversion预定义值 831
     */
    const val EMP_VERSION_831 = 831

    fun getEmpVersion(): Int {
        if (empVersion == -1) {
            empVersion = StringUtil.parse2int(LocalKVUtil.getConfigValue("empversion"), -1)
        }
        return empVersion
    }

    fun setEmpVersion(value: Int) {
        empVersion = value
    }

    private var empVersion = -1
}
