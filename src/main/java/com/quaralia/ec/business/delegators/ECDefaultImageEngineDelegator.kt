/*
 * Loads images into views with Glide from a path, resource id, Uri, bitmap or drawable. All
 * sources go through one helper that applies the placeholder and skips a null view. Paths can also
 * be converted to a bitmap or drawable by blocking on a Glide request, which gives null on any
 * failure. None of the overloads reads extraConfigs.
 */
package com.quaralia.ec.business.delegators

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.gson.JsonObject
import com.quaralia.ec.delegators.IECImageEngineDelegator

/**
 * The container's images through Glide; a missing ImageView loads nothing.
 */
class ECDefaultImageEngineDelegator : IECImageEngineDelegator {

    /**
     * Glide.with(context) ties each request to that context's lifecycle.
     */
    override fun loadImage(context: Context, path: String?, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?) =
        into(Glide.with(context).load(path), imageView, placeholder)

    override fun loadImage(context: Context, resId: Int?, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?) =
        into(Glide.with(context).load(resId), imageView, placeholder)

    override fun loadImage(context: Context, uri: Uri, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?) =
        into(Glide.with(context).load(uri), imageView, placeholder)

    override fun loadImage(context: Context, bitmap: Bitmap, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?) =
        into(Glide.with(context).load(bitmap), imageView, placeholder)

    override fun loadImage(context: Context, drawable: Drawable, imageView: ImageView?, placeholder: Drawable?, extraConfigs: JsonObject?) =
        into(Glide.with(context).load(drawable), imageView, placeholder)

    /**
     * submit().get() blocks until decoding ends; Glide refuses this on the main thread, and
     * runCatching turns that refusal, or any load error, into null.
     */
    override fun convertBitmap(context: Context, path: String): Bitmap? =
        runCatching { Glide.with(context).asBitmap().load(path).submit().get() }.getOrNull()

    /**
     * Without asBitmap, the result is whatever Drawable Glide decodes, for example an animated
     * drawable for a GIF.
     */
    override fun convertDrawable(context: Context, path: String): Drawable? =
        runCatching { Glide.with(context).load(path).submit().get() }.getOrNull()

    override fun supportAnimatedGif(): Boolean = true

    private fun into(request: RequestBuilder<Drawable>, imageView: ImageView?, placeholder: Drawable?) {
        // With a null view the request is built but never started; nothing loads and no error is
        // reported.
        imageView ?: return
        request.placeholder(placeholder).into(imageView)
    }
}
