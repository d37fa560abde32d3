/*
 * Contract that an image library implementation fulfils. It covers loading from a path, resource
 * id, Uri, Bitmap or Drawable into an optional ImageView, with a placeholder and a JSON object of
 * extra options. It also converts a path into a Bitmap or Drawable and reports whether animated
 * GIFs are supported. Callers reach the instance through
 * ECThirdLibDelegatorRegister.imageDelegator, which ECThirdLibDelegatorRegister.init binds from
 * the service provider.
 */
package com.quaralia.ec.delegators

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.google.gson.JsonObject

interface IECImageEngineDelegator {

    /**
     * 加载图片：path
     */
    fun loadImage(context: Context, path: String?, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?)

    /**
     * 加载图片：resId
     */
    fun loadImage(context: Context, resId: Int?, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?)

    /**
     * 加载图片：uri
     */
    fun loadImage(context: Context, uri: Uri, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?)

    /**
     * 加载图片：bitmap
     */
    fun loadImage(context: Context, bitmap: Bitmap, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?)

    /**
     * 加载图片：drawable
     */
    fun loadImage(context: Context, drawable: Drawable, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?)

    /**
     * 将path转为Bitmap
     */
    fun convertBitmap(context: Context, path: String): Bitmap?

    /**
     * 将path转为Drawable
     */
    fun convertDrawable(context: Context, path: String): Drawable?

    /**
     * 是否支持动图
     */
    fun supportAnimatedGif(): Boolean
}
