package com.quaralia.scan.custom

import android.os.Bundle
import com.quaralia.app.R
import com.quaralia.scan.middleware.CaptureHolderActivity

/**
 * The scan's own screen: the user picks the picture to read from its button (there is no camera here).
 * It stays open until a code is read or the user leaves.
 */
class CustomCaptureActivity : CaptureHolderActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_activity_custom_capture)
        requireViewById<android.view.View>(R.id.btn_scan_album).setOnClickListener { pickImage() }
    }

    override fun onNoImage() {}

    override fun onNothingRead() {}
}
