/*
 * Extends the applet navigator bridge with toolbar buttons for ECWebFragment pages. setLeftBtn and
 * setRightBtn build an ImageView or TextView, place it in a fixed toolbar slot and, on click, send
 * a JSON event carrying the port through callAliveEvent, while the JS callback is kept in
 * callbackPool keyed by that port. The left button is drawn here only when the fragment has no app
 * id and otherwise falls back to the base. The right button is drawn for any ECWebFragment. The
 * two deprecated search-bar methods only set isShow and forward to setSearchBar.
 */
package com.quaralia.ec.business.businessapi

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.delegators.ECThirdLibDelegatorRegister
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.JsonObject

open class ECBusinessNavigatorApi : ECAppletNavigatorApi() {

    /**
     * 显示头部搜索框
     */
    @Deprecated("冗余方法", ReplaceWith("setSearchBar(lifecycleOwner, params, callback)"))
    open fun showSearchBar(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?,callback: ((JsonObject) -> Unit)?) {
        // When params is non-null, the caller's own object is modified, so isShow stays "1" on it
        // after the call; a null params gets a fresh object.
        val isShowParams = params ?: JsonObject()
        isShowParams.addProperty("isShow", "1")
        setSearchBar(lifecycleOwner, port, isShowParams, callback)
    }

    /**
     * 隐藏头部搜索框
     */
    @Deprecated("冗余方法", ReplaceWith("setSearchBar(lifecycleOwner, params, callback)"))
    open fun hideSearchBar(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?,callback: ((JsonObject) -> Unit)?) {
        // Same as showSearchBar, with isShow forced to "0".
        val isShowParams = params ?: JsonObject()
        isShowParams.addProperty("isShow", "0")
        setSearchBar(lifecycleOwner, port, isShowParams, callback)
    }

    /**
     * 头部左边按钮，可自定义文本或图片以及自定义点击事件。
     * 入参:
     * {
     *     "isShowArrow": 是否带有箭头,0否，1是,
     *     "direction":箭头方向,bottom向下，其余向上,
     *     "text": 文本内容,
     *     "imageUrl": "",
     *     "isShow": "0/1" //是否显示
     * }
     */
    override fun setLeftBtn(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The port keys both the click event and callbackPool, so an empty one fails before any
        // view is built.
        if (port.isNullOrEmpty()) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_empty_port)
            )
            return
        }
        // Anything but the exact string "0", including a missing key, counts as shown.
        val isShow = params?.get("isShow")?.asString != "0"
        val imageUrl = params?.get("imageUrl")?.asString
        val text = params?.get("text")?.asString

        // The arrow is drawn only for "1"; any other value or a missing key gives plain text.
        val isShowArrow = params?.get("isShowArrow")?.asString == "1"
        val direction = params?.get("direction")?.asString

        // Image branch: taken for an ECWebFragment without an app id when isShow is "0" or an
        // imageUrl is given. Example: isShow "1" with no imageUrl skips to the text branch below.
        if (lifecycleOwner is ECWebFragment && lifecycleOwner.provideAppId().isNullOrEmpty() && (!isShow || !imageUrl.isNullOrEmpty())) {
            val toolbarHelper = lifecycleOwner.toolbarHelper
            val btn = ImageView(lifecycleOwner.requireContext())
            btn.setPadding(
                DensityUtil.dp2px(8f),
                DensityUtil.dp2px(8f),
                DensityUtil.dp2px(8f),
                DensityUtil.dp2px(8f)
            )
            // Uses 8dp padding on every side; loading is skipped when no image delegator is
            // registered.
            ECThirdLibDelegatorRegister.imageDelegator
                ?.loadImage(lifecycleOwner.requireContext(), imageUrl, btn, null, null)
            btn.setOnClickListener {
                val jsonObject = JsonObject()
                jsonObject.addProperty("port", port)
                // A left click sends the port together with every original param to the page, to the
                // callback registered under the port on the click.
                params?.keySet()?.forEach {
                    jsonObject.add(it, params[it])
                }
                // The callback is registered only when the button is clicked, so nothing is pooled
                // under this port until the first click.
                callbackPool.put(port, callback)
                callAliveEvent(jsonObject)
            }

            // Takes full toolbar height and wrap-content width in the left slot toolbar_left_c.
            toolbarHelper.addLeftView(btn, R.id.toolbar_left_c, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))

        } else if (lifecycleOwner is ECWebFragment && lifecycleOwner.provideAppId().isNullOrEmpty()) {
            // Text branch: the same no-app-id fragment, with isShow not "0" and no imageUrl.
            val toolbarHelper = lifecycleOwner.toolbarHelper
            val btn = TextView(lifecycleOwner.requireContext())
            if (isShowArrow) {
                // The arrow sits on the end side of the text: "bottom" gives the down arrow, and
                // any other direction, including none, gives the up arrow.
                if ("bottom" == direction) {
                    val drawable = ContextCompat.getDrawable(lifecycleOwner.requireContext(),
                        R.drawable.ec_arrow_blue_down
                    )
                    btn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        drawable,
                        null
                    )
                } else {
                    val drawable = ContextCompat.getDrawable(lifecycleOwner.requireContext(),
                        R.drawable.ec_arrow_blue_up
                    )
                    btn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        drawable,
                        null
                    )
                }
            }
            btn.text = text
            btn.gravity = Gravity.CENTER
            // 42 is taken as pixels and converted with DensityUtil.px2sp before it is set as the
            // text size.
            btn.textSize = DensityUtil.px2sp(42f)
            btn.setTextColor(
                ContextCompat.getColor(
                    lifecycleOwner.requireContext(),
                    R.color.ec_primary_blue
                )
            )
            // Same click behavior as the image button: the port plus every original param are
            // sent, and the callback is pooled at click time.
            btn.setOnClickListener {
                val jsonObject = JsonObject()
                jsonObject.addProperty("port", port)
                params?.keySet()?.forEach {
                    jsonObject.add(it, params[it])
                }
                callbackPool.put(port, callback)
                callAliveEvent(jsonObject)
            }
            toolbarHelper.addLeftView(
                btn,
                R.id.toolbar_left_c
            )
        } else {
            // Fragments with an app id, and owners that are not ECWebFragment, use the base
            // implementation unchanged.
            super.setLeftBtn(lifecycleOwner, port, params, callback)
        }
    }

    /**
     * Reads isShow, text, imageUrl and which. Unlike setLeftBtn, it has no app-id check and no
     * fallback to the base implementation.
     */
    override fun setRightBtn(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (port.isNullOrEmpty()) {
            callback?.invokeFail(
                EpointUtil.getApplication().getString(R.string.ec_error_empty_port)
            )
            return
        }
        val isShow = params?.get("isShow")?.asString != "0"
        val text = params?.get("text")?.asString
        val imageUrl = params?.get("imageUrl")?.asString
        // which picks the slot: 0 gives toolbar_right_a, 1 gives toolbar_right_b, and any other
        // number, e.g. 2 or -1, gives toolbar_right_c. A missing which means 0.
        val which = params?.get("which")?.asInt ?: 0
        val toolbarSlot = when (which) {
            0 -> R.id.toolbar_right_a
            1 -> R.id.toolbar_right_b
            else -> R.id.toolbar_right_c
        }
        if (lifecycleOwner is ECWebFragment) {
            // An image wins over text when both are given and isShow is not "0".
            if (isShow && !imageUrl.isNullOrEmpty()) {
                val btn = ImageView(lifecycleOwner.requireContext())
                btn.setPadding(
                    DensityUtil.dp2px(4f),
                    DensityUtil.dp2px(8f),
                    DensityUtil.dp2px(4f),
                    DensityUtil.dp2px(8f)
                )
                ECThirdLibDelegatorRegister.imageDelegator
                    ?.loadImage(lifecycleOwner.requireContext(), imageUrl, btn, null, null)
                // The click listener goes on the view returned by addRightView. The event carries
                // only the port, not the other params as the left button does.
                lifecycleOwner.toolbarHelper.addRightView(
                    btn,
                    toolbarSlot,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                ).setOnClickListener {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("port", port)
                    callAliveEvent(jsonObject)
                }
                callbackPool.put(port, callback)
            } else if (!text.isNullOrEmpty()) {

                // Reached when text is non-empty and the image branch was not taken, whatever
                // isShow says.
                val toolbarHelper = lifecycleOwner.toolbarHelper
                // Built with the application context rather than the fragment's. It gets the same
                // 4dp horizontal and 8dp vertical padding as the image button.
                val btn = TextView(EpointUtil.getApplication())
                btn.text = text
                btn.gravity = Gravity.CENTER
                btn.setPadding(
                    DensityUtil.dp2px(4f),
                    DensityUtil.dp2px(8f),
                    DensityUtil.dp2px(4f),
                    DensityUtil.dp2px(8f)
                )
                toolbarHelper.addRightView(
                    btn,
                    toolbarSlot, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                ).setOnClickListener {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("port", port)
                    callAliveEvent(jsonObject)
                }
            }
        }

        // The callback is stored for every non-empty port, even when the owner is not an
        // ECWebFragment or no view was added. In the image branch it replaces the earlier put
        // under the same port with the same value.
        callbackPool[port] = callback
    }
}
