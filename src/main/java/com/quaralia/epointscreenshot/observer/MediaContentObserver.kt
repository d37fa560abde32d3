/*
 * Forwards every onChange to handleMediaContentChange with contentUri, which only the two-argument
 * constructor sets and which must be assigned before any change arrives.
 */
package com.quaralia.epointscreenshot.observer

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

abstract class MediaContentObserver : ContentObserver {
    constructor(handler: Handler) : super(handler)
    constructor(uri: Uri, handler: Handler) : this(handler) {
        contentUri = uri
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        handleMediaContentChange(contentUri)
    }

    abstract fun handleMediaContentChange(mContentUri: Uri)

    lateinit var contentUri: Uri
}
