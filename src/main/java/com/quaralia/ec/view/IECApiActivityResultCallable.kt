package com.quaralia.ec.view

import android.content.Intent

/**
 * An API that takes the page's activity results.
 */
interface IECApiActivityResultCallable {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
