/*
 * Maps WebView error codes and HTTP status codes to short Chinese messages for the error view,
 * each ending with the numeric code in brackets; unlisted codes fall back to a generic
 * load-failure text.
 */
package com.quaralia.ec.util

import android.webkit.WebViewClient

/**
 * WebView load errors as the text the error view shows.
 */
object ECWebErrorConverter {
    fun convertErrorDescription(errorCode: Int): String = when (errorCode) {
        WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT -> "网络连接失败 ($errorCode)"
        WebViewClient.ERROR_TIMEOUT -> "网络连接超时 ($errorCode)"
        WebViewClient.ERROR_FILE_NOT_FOUND, WebViewClient.ERROR_FILE -> "页面文件不存在 ($errorCode)"
        else -> "页面加载失败 ($errorCode)"
    }

    fun convertWebHttpErrorDescription(statusCode: Int): String = when (statusCode) {
        404 -> "页面不存在 (404)"
        in 500..599 -> "服务器错误 ($statusCode)"
        else -> "页面加载失败 ($statusCode)"
    }
}
