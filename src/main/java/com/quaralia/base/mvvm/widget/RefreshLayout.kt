package com.quaralia.base.mvvm.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A page's pull to refresh, in SmartRefreshLayout's terms (whose published AARs are not AndroidX).
 */
class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    fun setEnableRefresh(enable: Boolean) {
        isEnabled = enable
    }

    fun finishRefresh(success: Boolean) {
        isRefreshing = false
    }
}
