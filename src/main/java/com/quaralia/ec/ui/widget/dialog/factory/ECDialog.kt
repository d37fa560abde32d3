/*
 * Each builder call returns the same dialog, so the calls chain before show. The root is a
 * vertical column: title, content, a container for custom views, and a row of two equal-width
 * buttons. The title, content and buttons start hidden and appear only when set. Button actions
 * receive the dialog, and nothing dismisses it automatically.
 */
package com.quaralia.ec.ui.widget.dialog.factory

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog built by chained calls: title, content or a view, a left and a right button whose
 * actions get the dialog.
 */
class ECDialog(context: Context?) : Dialog(context!!) {

    /**
     * These paddings are raw pixels, not dp.
     */
    private val titleView = TextView(context).apply { textSize = 17f; setPadding(48, 40, 48, 8); visibility = View.GONE }
    private val contentView = TextView(context).apply { setPadding(48, 16, 48, 24); visibility = View.GONE }
    /**
     * This container is never hidden; it just stays empty until view adds children.
     */
    private val customContainer = LinearLayout(context).apply { setPadding(48, 8, 48, 8) }
    private val leftButton = Button(context).apply { visibility = View.GONE }
    private val rightButton = Button(context).apply { visibility = View.GONE }

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(contentView)
            addView(customContainer)
            addView(LinearLayout(context).apply {
                // A width of 0 with weight 1 splits the row evenly, and a button that stays GONE
                // gives its half to the other one.
                addView(leftButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(rightButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            })
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * An empty title hides the title row again, so title("") removes a title set earlier.
     */
    fun title(title: String): ECDialog = apply { titleView.text = title; titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE }

    /**
     * Unlike title, an empty string still shows the content row, just with no text.
     */
    fun content(content: String): ECDialog = apply { contentView.text = content; contentView.visibility = View.VISIBLE }

    /**
     * Each call appends another view below the earlier ones.
     */
    fun view(view: View): ECDialog = apply { customContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

    fun left(text: String, action: (ECDialog) -> Unit): ECDialog = apply { bind(leftButton, text, action) }

    fun right(text: String, action: (ECDialog) -> Unit): ECDialog = apply { bind(rightButton, text, action) }

    fun cancelable(cancelable: Boolean): ECDialog = apply { setCancelable(cancelable) }

    /**
     * The right button is enabled only while [input] holds text.
     */
    fun watchInputForRight(input: EditText): ECDialog = apply {
        // Sets the state at once for text already in the field; the watcher only reacts to later
        // edits.
        rightButton.isEnabled = input.text.isNotEmpty()
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                rightButton.isEnabled = !s.isNullOrEmpty()
            }
        })
    }

    private fun bind(button: Button, text: String, action: (ECDialog) -> Unit) {
        button.text = text
        button.visibility = View.VISIBLE
        // The action receives this dialog, and the button does not dismiss it by itself.
        button.setOnClickListener { action(this) }
    }
}
