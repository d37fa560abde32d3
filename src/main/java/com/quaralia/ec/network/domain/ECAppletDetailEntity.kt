package com.quaralia.ec.network.domain

import com.google.gson.JsonObject

/**
 * desc 轻应用接口类型配置实体类
 */
data class ECAppletDetailEntity(
    var appguid: String?,
    var appid: String?,
    var appkeyalias: String?,
    var desc: String?,
    var downloadurl: String?,
    var icon: String?,
    var isisv: String?,
    var isv: String?,
    var md5: String?,
    var minih5type: String?,
    var name: String?,
    var params: JsonObject?,
    var updatetype: String?,
    var version: String?
)
