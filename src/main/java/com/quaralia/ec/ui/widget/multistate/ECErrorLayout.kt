/*
 * Stacks icon, description and retry button in a centred column. The page sets the text through
 * updateDesc and the retry action through provideRetryListener. The icon starts empty and is set
 * from outside through the public ivIcon.
 */
package com.quaralia.ec.ui.widget.multistate

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quaralia.ec.R

/**
 * The default error view: icon, text, retry button.
 */
class ECErrorLayout(context: Context) : LinearLayout(context), IECErrorLayout {

    val ivIcon = ImageView(context)
    val tvDesc = TextView(context).apply { gravity = Gravity.CENTER; setPadding(32, 24, 32, 24) }
    private val retry = Button(context).apply { setText(R.string.ec_retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(ivIcon)
        addView(tvDesc)
        addView(retry)
    }

    override fun provideRetryListener(listener: () -> Unit) {
        // Each call replaces the previous action.
        retry.setOnClickListener { listener() }
    }

    override fun updateDesc(desc: String?) {
        tvDesc.text = desc
    }
}
