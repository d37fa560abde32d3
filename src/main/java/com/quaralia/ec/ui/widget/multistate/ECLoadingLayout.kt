/*
 * Answers the IECLoadingLayout calls. startLoading and stopLoading set the loading flag, and
 * updateCurrentIcon stores the URL in iconUrl without loading an image. Description and progress
 * go straight to their views.
 */
package com.quaralia.ec.ui.widget.multistate

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quaralia.ec.R

/**
 * The default loading view: icon, name, progress bar.
 */
class ECLoadingLayout(context: Context) : LinearLayout(context), IECLoadingLayout {

    val ivIcon = ImageView(context).apply { setImageResource(R.drawable.ec_logo_grey) }
    val tvDesc = TextView(context).apply { gravity = Gravity.CENTER; setText(R.string.ec_loading) }
    /**
     * The horizontal style with a max of 100 matches the 0 to 100 range that updateLoadingProgress
     * expects.
     */
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    var iconUrl: String? = null
        private set
    var loading = false
        /**
         * Readable from outside but changed only by startLoading and stopLoading.
         */
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(96, 0, 96, 0)
        addView(ivIcon)
        addView(tvDesc)
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun startLoading() {
        loading = true
        // Each start resets the bar to 0.
        progressBar.progress = 0
    }

    override fun stopLoading() {
        loading = false
    }

    override fun updateLoadingDesc(desc: String?) {
        tvDesc.text = desc
    }

    override fun updateCurrentIcon(icon: String?) {
        iconUrl = icon
    }

    override fun updateLoadingProgress(progress: Float) {
        // toInt truncates, so 42.9 shows as 42.
        progressBar.progress = progress.toInt()
    }
}
