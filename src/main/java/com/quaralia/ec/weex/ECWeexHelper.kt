/*
 * Configures the Weex SDK with a URI adapter and an image adapter, and registers the
 * "ecwx-html-text" component. The instance-aware rewrite stores the directory of the current
 * bundle in the shared mCurrentWeexBundleUrl field. loadWeexImage then reads that field to resolve
 * relative /src/pages/ image paths, so image resolution depends on the last instance that passed
 * through rewrite.
 */
package com.quaralia.ec.weex

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.ImageView

import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.ui.weex.ECWeexHtmlTextComponent
import com.quaralia.platform.log.LogCreator
import com.taobao.weex.InitConfig
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.adapter.URIAdapter
import com.taobao.weex.common.WXException

import timber.log.Timber

object ECWeexHelper {

    /**
     * Null until rewrite sees an instance with a bundle URL; it is written by rewrite and read by
     * loadWeexImage.
     */
    var mCurrentWeexBundleUrl: String? = null

    /**
     * 初始化Weex
     */
    @Throws(WXException::class)
    fun init(application: Application) {
        WXSDKEngine.initialize(
            application,
            InitConfig.Builder()
                .setURIAdapter(object : URIAdapter {
                    override fun rewrite(
                        instance: WXSDKInstance?,
                        type: String?,
                        uri: Uri
                    ): Uri {
                        var resultUri: Uri = uri
                        // 重写 URI 加载相对路径的 html、image 等资源
                        mCurrentWeexBundleUrl =
                            instance?.bundleUrl?.replace("//", "/")
                                ?.replace("file://data", "file:///data")
                        if (mCurrentWeexBundleUrl != null && mCurrentWeexBundleUrl!!.contains(".js")) {
                            mCurrentWeexBundleUrl =
                                mCurrentWeexBundleUrl?.substringBefore(".js")
                                    ?.substringBeforeLast("/")
                        }
                        // With no instance or no bundle URL the uri is returned unchanged, and the
                        // cleared field also disables image path resolution.
                        if (mCurrentWeexBundleUrl.isNullOrEmpty()) return resultUri


                        if (uri.toString().startsWith("/src/pages/") && uri.toString().contains(".html")) {
                            resultUri =
                                Uri.parse("${mCurrentWeexBundleUrl!!.replace("/dist", "")}$uri")
                            Timber.tag("EC_Weex").i(LogCreator.create("loading html from weex >>> $resultUri"))
                        }
                        return resultUri
                    }

                    // The base-URL overload leaves every uri unchanged.
                    override fun rewrite(baseUrl: String?, type: String?, uri: Uri): Uri {
                        return uri
                    }
                })
                .setImgAdapter { url, view, _, _ -> loadWeexImage(application, url, view) }
                .build()
        )

        //注册Weex组件
        WXSDKEngine.registerComponent(
            "ecwx-html-text",
            ECWeexHtmlTextComponent::class.java
        )
    }

    /**
     * 加载图片
     */
    private fun loadWeexImage(
        application: Application,
        imageUrl: String?,
        view: ImageView?
    ) {
        // A null or empty URL leaves the view untouched.
        if (imageUrl.isNullOrEmpty()) return

        var finalUrl = imageUrl
        // PNG data URLs are decoded to a bitmap and passed to the image delegator. A decoding
        // error is only printed, and the method returns without trying the path logic.
        if (finalUrl.startsWith("data:image/png;base64")) {
            try {
                val decodedBytes: ByteArray = Base64.decode(
                    finalUrl.replace("data:image/png;base64,", ""),
                    Base64.DEFAULT
                )

                val bitmap =
                    BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

                ECThirdLibDelegatorRegister.imageDelegator
                    ?.loadImage(application, bitmap, view, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        if (
            !mCurrentWeexBundleUrl.isNullOrEmpty() &&
            finalUrl.contains("/src/pages/")
        ) {
            finalUrl = if (
                mCurrentWeexBundleUrl!!.startsWith("http") &&
                finalUrl.startsWith("/src/pages")
            ) {
                "${mCurrentWeexBundleUrl!!.replace("/dist", "")}$finalUrl"
            } else {
                "$mCurrentWeexBundleUrl/${finalUrl.replace("/src/pages/", "").substringAfter("/")}"
            }.replace("index.js", "")
        }

        //使用图片加载引擎
        ECThirdLibDelegatorRegister.imageDelegator
            ?.loadImage(application, finalUrl, view, null, null)
    }
}
