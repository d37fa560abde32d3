package com.quaralia.ec.ui.widget.domain

import androidx.annotation.DrawableRes

/**
 * An item of a "more" menu.
 */
class ECToolDialogBean(val title: String, @DrawableRes val icon: Int, val action: () -> Unit)
