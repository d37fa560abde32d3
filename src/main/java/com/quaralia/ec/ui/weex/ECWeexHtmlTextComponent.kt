/*
 * Renders the HTML string passed in the Weex "text" attribute inside a plain TextView. Each
 * constructor copies that attribute into mTextLabel when it is a String. updateExtra then rewrites
 * each "rgb(r, g, b);" colour as a "#RRGGBB" literal, parses the result with Html.fromHtml and
 * assigns it to the host view, creating the view first if needed.
 */
package com.quaralia.ec.ui.weex

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import com.quaralia.platform.log.LogCreator
import com.quaralia.platform.log.sGlobalTag
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.taobao.weex.ui.component.WXVContainer
import timber.log.Timber
import java.util.Locale

class ECWeexHtmlTextComponent : WXComponent<TextView> {

    /**
     * Matches only the form with exactly one space after each comma and a closing semicolon, e.g.
     * "rgb(255, 0, 16);", and group 1 captures "255, 0, 16". The semicolon is part of the whole
     * match, so the replacement drops it.
     */
    private val htmlRGBFindRegex = """rgb\((\d+, \d+, \d+)\);""".toRegex()

    /**
     * Written only by the constructors. It stays null when the attribute is missing or not a
     * String, and updateExtra then leaves the view untouched.
     */
    private var mTextLabel: String? = null

    constructor(instance: WXSDKInstance?, parent: WXVContainer<*>?, instanceId: String?, isLazy: Boolean, basicComponentData: BasicComponentData<*>?) : super(instance, parent, instanceId, isLazy, basicComponentData) {
        if (basicComponentData?.attrs?.get("text") is String) {
            mTextLabel = basicComponentData.attrs["text"] as String
        }
    }

    constructor(instance: WXSDKInstance?, parent: WXVContainer<*>?, isLazy: Boolean, basicComponentData: BasicComponentData<*>?) : super(instance, parent, isLazy, basicComponentData) {
        if (basicComponentData?.attrs?.get("text") is String) {
            mTextLabel = basicComponentData.attrs["text"] as String
        }
    }

    constructor(instance: WXSDKInstance?, parent: WXVContainer<*>?, basicComponentData: BasicComponentData<*>?) : super(instance, parent, basicComponentData) {
        if (basicComponentData?.attrs?.get("text") is String) {
            mTextLabel = basicComponentData.attrs["text"] as String
        }
    }

    constructor(instance: WXSDKInstance?, parent: WXVContainer<*>?, type: Int, basicComponentData: BasicComponentData<*>?) : super(instance, parent, type, basicComponentData) {
        if (basicComponentData?.attrs?.get("text") is String) {
            mTextLabel = basicComponentData.attrs["text"] as String
        }
    }

    override fun initComponentHostView(context: Context): TextView {
        return TextView(context)
    }

    /**
     * The text is applied on an extra update rather than at view creation, so nothing is shown
     * until one arrives.
     */
    override fun updateExtra(extra: Any?) {
        super.updateExtra(extra)
        if (!mTextLabel.isNullOrEmpty()) {
            val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(convertHtmlText(mTextLabel.toString()), Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(convertHtmlText(mTextLabel.toString()))
            }
            // The host view may not exist yet here, so it is built before the assignment below.
            if (hostView == null) {
                Timber.tag(sGlobalTag).e(LogCreator.create("null host view"))
                createViewImpl()
            }
            hostView.text = spanned
        }
    }

    /**
     * Scans the original text but edits the copy in result. replace swaps every occurrence of a
     * matched span, so a repeated colour is converted on its first match and later identical
     * matches change nothing.
     */
    private fun convertHtmlText(text: String): String {
        var result = text

        htmlRGBFindRegex.findAll(text, 0).forEach {
            if (it.groupValues.size == 2) {
                result = result.replace(it.groupValues[0], convertColor(it.groupValues[1], it.groupValues[0]))
            }
        }

        return result
    }

    /**
     * Turns "255, 0, 16" into "#FF0010" and uppercases it with Locale.ROOT so the device language
     * does not affect it. If there are not exactly three parts, or a digit run is too long for Int
     * and toInt throws, the untouched original match is returned instead.
     */
    private fun convertColor(source: String, defaultValue: String): String {
        return source
            .split(",")
            .map {
                it.trim()
            }
            .takeIf {
                it.size == 3
            }?.runCatching {
                buildString {
                    append("#")
                    this@runCatching.forEach {
                        val hex = Integer.toHexString(it.toInt())
                        // Pads single-digit values, e.g. 5 becomes "05".
                        append(if (hex.length == 1) {
                            "0"
                        } else {
                            ""
                        })
                        append(hex)
                    }
                }
                    .uppercase(Locale.ROOT)
            }?.getOrNull() ?: defaultValue
    }
}
