package com.quaralia.ec.ui.widget.toast

import android.view.Gravity
import android.widget.Toast
import com.quaralia.core.util.EpointUtil

/**
 * Short toasts; position 0 bottom (default), 1 centre, 2 top.
 */
object ECToastUtil {

    fun toastShort(message: String?, position: Int? = null) {
        val toast = Toast.makeText(EpointUtil.getApplication(), message ?: "", Toast.LENGTH_SHORT)
        when (position) {
            1 -> toast.setGravity(Gravity.CENTER, 0, 0)
            2 -> toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 120)
        }
        toast.show()
    }

    /**
     * A toast of a result: status 1 success, else failure (shown before the text).
     */
    fun toastStatus(message: String, status: Int) = toastShort((if (status == 1) "✓ " else "✗ ") + message, 1)
}
