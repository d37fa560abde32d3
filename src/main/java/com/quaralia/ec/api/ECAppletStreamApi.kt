/*
 * Turns a JSON parameter object into OkHttp requests and reports every outcome through one
 * JsonObject callback, using invokeSuccess or invokeFail. fetch builds a GET or POST request and
 * runs it through ECStreamRequestHelper.request on the IO dispatcher inside the owner's
 * lifecycleScope. uploadMultipartFile checks that the file exists and tries Luban compression when
 * the file decodes as a bitmap. However compression ends, it hands the compressed or original file
 * to doUpload, which sends a multipart form holding the file part and any dataForm fields. Because
 * the coroutines live in lifecycleScope, destroying the owner cancels a pending request, and its
 * callback is then never called.
 */
package com.quaralia.ec.api

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.util.ECStreamRequestHelper
import com.quaralia.platform.log.LogCreator
import com.google.gson.JsonObject
import java.io.File
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import timber.log.Timber
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 原生请求库
 */
class ECAppletStreamApi : IECApi {


    /**
     * 这里因为需要将ecapi返回值和因报错直接返回的值都统一处理，所以这里采用回调的方式
     */
    fun fetch(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A null params, or a missing url or method, throws here before the callback can be
        // reached.
        val url = params!!["url"].asString
        val method = params["method"].asString // GET 或 POST
        val headers = params["headers"]?.asJsonObject
        // The Content-Type header is only used to build a POST body; a GET ignores it.
        val contentType = headers?.get("Content-Type")?.asString
            ?: "application/x-www-form-urlencoded"
        val body: String?    //body 可以是对象、数组或字符串，如：
        //{\"action\":\"queryPlanLog\",\"cxtj\":\"{\\\"queryterm\\\":\\\"\\\"}\","
        //{"action":"queryPlanLog","cxtj":"{\"queryterm\":\"\"}"}
        if (params["body"]?.isJsonObject == true) {
            body = params["body"].asJsonObject.toString()
        } else if (params["body"]?.isJsonArray == true) {
            body = params["body"]?.asJsonArray.toString()
        } else {
            // Only a string body is URL-decoded; the JSON of an object or array is sent as it is,
            // and JSON null or no body sends an empty one.
            body = params["body"]?.takeUnless { it.isJsonNull }?.asString?.let { URLDecoder.decode(it, "utf-8") }
        }
        // The check ignores case, so "post" passes and "PUT" fails through the callback; the body
        // has already been parsed by this point.
        if (method.uppercase() != "GET" && method.uppercase() != "POST") {
            callback?.invokeFail("method must be POST or GET")
            return
        }
        val requestBuilder = Request.Builder().url(url)
        if (method.uppercase() == "GET") {   //GET 请求
            requestBuilder.get()
        } else {    //POST 请求
            // A null body becomes an empty request body, so a POST is still sent.
            requestBuilder.post(
                RequestBody.create(
                    MediaType.parse(contentType),
                    body ?: ""
                )
            )
        }
        //在协程中发起请求
        lifecycleOwner.lifecycleScope.launch {
            // flowOn moves only the request onto the IO dispatcher; catch and collect run in
            // lifecycleScope, so both callback paths return to its main-thread context.
            flow {
                emit(ECStreamRequestHelper.request(headers, requestBuilder = requestBuilder))
            }.flowOn(Dispatchers.IO).catch {
                //请求失败
                callback?.invokeFail(it.toString())
            }.collect {
                //请求成功
                callback?.invokeSuccess(it)
            }
        }
    }

    /**
     * 上传文件时先压缩，再上传
     * {"fileName":"test1.png","path":"/storage/emulated/0/Android/data/com.quaralia.ec.app/files/Pictures/temp/test1/test1_7025408937090944866.png"}
     */
    fun uploadMultipartFile(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Every occurrence of fileName in the url is replaced with its encoded form, e.g. "a
        // b.png" becomes "a%20b.png".
        var url = params!!["url"].asString
        val fileJson = params["file"].asJsonObject
        val path = fileJson["path"].asString// 如果这个文件不存在，直接返回fail
        val fileName = fileJson["fileName"].asString
        //对 url 中的文件名进行编码
        url = url.replace(fileName, Uri.encode(fileName))
        val file = File(path)
        if (!file.exists()) {
            callback?.invokeFail("file path is not exist")
            return
        }
        // BitmapFactory.decodeFile returns null for a file that is not an image, so reading width
        // throws and the catch below uploads the original.
        try {
            //无法解码为图片时抛出异常，直接用原文件上传
            BitmapFactory.decodeFile(path).width
            // The filter keeps empty paths and .gif files out of compression.
            Luban.with(EpointUtil.getApplication())
                .load(path)
                .filter { path ->
                    (!path.isNullOrEmpty() && !path.lowercase().endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    // Here file is the compressed result, which shadows the original.
                    override fun onSuccess(file: File) {
                        doUpload(lifecycleOwner, url, fileName, file, params, callback)
                    }

                    override fun onError(e: Throwable?) { //压缩失败，就用原图上传吧
                        // Here file is still the original from uploadMultipartFile, because
                        // onError has no file parameter.
                        doUpload(lifecycleOwner, url, fileName, file, params, callback)
                    }
                }).launch()
        } catch (e: Exception) {
            // The error is logged before falling back, so a failed decode or compression still
            // ends in exactly one upload.
            Timber.tag("EC").e(LogCreator.create(e.toString()))
            //压缩报错，就用原图上传吧
            doUpload(lifecycleOwner, url, fileName, file, params, callback)
        }
    }

    private fun doUpload(lifecycleOwner: LifecycleOwner, url: String?, fileName: String, file: File?, params: JsonObject, callback: ((JsonObject) -> Unit)?) {
        val headers = params["headers"]?.asJsonObject
        val fileJson = params["file"].asJsonObject
        val dataFormJson = params["dataForm"]?.asJsonObject
        val elemName = fileJson["name"].asString
        val mediaType = fileJson["mediaType"]?.asString ?: "*/*"
        if (file == null) {
            callback?.invokeFail(EpointUtil.getApplication().getString(R.string.ec_empty_file))
            return
        }
        val requestBuilder = Request.Builder().url(url ?: "")
        // ECStreamRequestHelper.getMediaType receives the headers and MultipartBody.FORM and
        // chooses the multipart type.
        val requestBodyBuilder = MultipartBody.Builder().setType(ECStreamRequestHelper.getMediaType(headers, MultipartBody.FORM))
        //这里处理文件的 elemName 与 fileName
        requestBodyBuilder.addFormDataPart(Uri.encode(elemName), Uri.encode(fileName), RequestBody.create(MediaType.parse(mediaType), file))
        // Each dataForm entry is added as a plain text part; a value that is not a JSON primitive
        // throws on asString.
        if (dataFormJson?.keySet() != null) {
            for (key in dataFormJson.keySet()) {
                requestBodyBuilder.addFormDataPart(key, dataFormJson[key].asString)
            }
        }
        requestBuilder.post(requestBodyBuilder.build())
        //上传文件，也是协程操作
        lifecycleOwner.lifecycleScope.launch {
            // Runs the same flow as fetch, so failures and successes reach the callback the same
            // way.
            flow {
                emit(ECStreamRequestHelper.request(headers, requestBuilder = requestBuilder))
            }.flowOn(Dispatchers.IO).catch {
                callback?.invokeFail(it.toString())
            }.collect {
                callback?.invokeSuccess(it)
            }
        }
    }
}
