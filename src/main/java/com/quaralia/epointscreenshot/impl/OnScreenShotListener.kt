package com.quaralia.epointscreenshot.impl

/**
 * Told of each new screenshot, with the image's path.
 */
fun interface OnScreenShotListener {
    fun onShot(imagePath: String)
}
