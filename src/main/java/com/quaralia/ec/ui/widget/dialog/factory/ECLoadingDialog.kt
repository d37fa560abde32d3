/*
 * Built from plain views: a row holding a spinner and a text that starts empty. The chained
 * setMessage sets the text, before or after show.
 */
package com.quaralia.ec.ui.widget.dialog.factory

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A waiting dialog: a spinner and a message.
 */
class ECLoadingDialog(context: Context?) : Dialog(context!!) {

    private val messageView = TextView(context).apply { setPadding(24, 0, 0, 0) }

    init {
        setContentView(LinearLayout(context).apply {
            setPadding(48, 40, 48, 40)
            addView(ProgressBar(context))
            addView(messageView)
        })
    }

    fun setMessage(message: String): ECLoadingDialog = apply { messageView.text = message }
}
