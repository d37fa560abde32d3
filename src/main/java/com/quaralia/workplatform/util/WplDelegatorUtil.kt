package com.quaralia.workplatform.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The platform's delegators for what the app leaves to libraries.
 */
object WplDelegatorUtil {
    private val imageDelegator = WplImageDelegator()

    fun getImageDelegator(): WplImageDelegator = imageDelegator

    class WplImageDelegator {
        /**
         * Loads the picture at url as the view's background, with placeholder (a colour or drawable) until then and on failure.
         */
        fun loadImageBgWithDefault(context: Context?, url: String, placeholder: Int, view: View) {
            view.setBackgroundResource(placeholder)
            if (context == null) return
            Glide.with(context).load(url).into(object : CustomViewTarget<View, Drawable>(view) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    view.background = resource
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.setBackgroundResource(placeholder)
                }

                override fun onResourceCleared(placeholderDrawable: Drawable?) {}
            })
        }
    }
}
