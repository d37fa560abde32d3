package com.quaralia.ec.ui.widget.primeauxiliary

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.quaralia.ec.R

/**
 * The toolbar capsule: a main (left) part and a sub (right, close) part, each shown once its listener is set.
 * The main part shows "back", or "close" when asked for close and not back.
 */
class ECPrimeAuxiliaryView(
    context: Context?,
    showMainIcon: Boolean = false,
    showSubIcon: Boolean = true,
    showMainWidth: Boolean = true,
    backIcon: Boolean = true,
    closeIcon: Boolean = false,
    homeIcon: Boolean = false,
    hasBack: Boolean = backIcon,
    hasClose: Boolean = closeIcon,
    hasHome: Boolean = homeIcon,
) : LinearLayout(context) {

    val ivMain = ImageView(context).apply {
        setImageResource(if (!hasBack && hasClose) R.drawable.ec_ic_close_dark else R.drawable.ec_ic_back_dark)
        contentDescription = context?.getString(R.string.ec_back)
        visibility = View.GONE
    }

    val ivSub = ImageView(context).apply {
        setImageResource(R.drawable.ec_ic_close_dark)
        contentDescription = context?.getString(R.string.ec_close)
        visibility = View.GONE
    }

    init {
        setPadding(24, 0, 24, 0)
        addView(ivMain, LayoutParams(72, 72))
        addView(ivSub, LayoutParams(72, 72))
    }

    fun setOnLeftListener(listener: () -> Unit) {
        ivMain.visibility = View.VISIBLE
        ivMain.setOnClickListener { listener() }
    }

    fun setOnRightListener(listener: () -> Unit) {
        ivSub.visibility = View.VISIBLE
        ivSub.setOnClickListener { listener() }
    }
}
