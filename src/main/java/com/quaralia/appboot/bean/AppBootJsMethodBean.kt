package com.quaralia.appboot.bean

import com.google.gson.JsonObject

/**
 * js方法执行返回结果
 */
data class AppBootJsMethodBean(val port: String, val data: JsonObject?)
