package com.quaralia.base.mvvm.domain

import com.quaralia.app.R

/**
 * Default transition of a newly started page.
 */
val ecDefaultStartEnterAnim: Int = R.anim.base_slide_in_from_right

val ecDefaultStartExitAnim: Int = R.anim.base_slide_out_to_left
