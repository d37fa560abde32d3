package com.quaralia.scan.middleware

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.quaralia.app.R
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.scan.CaptureHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * The scan without a screen of its own. The camera is not to be had, so the code is read from a picture:
 * the one given in [EXTRA_IMAGE], or else one the user picks. The code read goes to the scan's callback
 * and the page closes; a page closed without a code ends the scan with no callback.
 */
open class CaptureHolderActivity : Activity() {
    companion object {
        /** The picture to read: a file path, or a file, content or http(s) URI. */
        const val EXTRA_IMAGE = "scan_image"
        private const val REQUEST_PICK_IMAGE = 0x5CA
    }

    private val disposables = CompositeDisposable()
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = intent.getStringExtra(EXTRA_IMAGE)
        if (!image.isNullOrEmpty()) decode(image) else if (savedInstanceState == null) onNoImage()
    }

    /** With no picture given, the picker is opened at once. */
    protected open fun onNoImage() = pickImage()

    /** No code came of the picture (or none was picked): the scan ends. */
    protected open fun onNothingRead() = finish()

    protected fun pickImage() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_IMAGE) return
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) decode(uri.toString()) else onNothingRead()
    }

    private fun decode(image: String) {
        disposables.add(Observable.fromCallable { read(image) }
            .compose(Transformer.switchSchedulers())
            .subscribe({ code ->
                if (code.isEmpty()) noCode() else {
                    delivered = true
                    CaptureHelper.scanning = false
                    CaptureHelper.globalCallback?.invoke(code)
                    finish()
                }
            }, { noCode() }))
    }

    private fun read(image: String): String {
        val uri = Uri.parse(image)
        return when (uri.scheme) {
            "content", "android.resource" -> contentResolver.openInputStream(uri)
                .use { CaptureHelper.decodeQRCodeFromBitmap(this, BitmapFactory.decodeStream(it)) }
            "file" -> CaptureHelper.decodeQRCodeFromPathSync(this, uri.path)
            else -> CaptureHelper.decodeQRCodeFromPathSync(this, image)
        } ?: ""
    }

    private fun noCode() {
        Toast.makeText(this, R.string.scan_no_code, Toast.LENGTH_SHORT).show()
        onNothingRead()
    }

    override fun onDestroy() {
        disposables.dispose()
        if (isFinishing && !delivered) CaptureHelper.scanning = false
        super.onDestroy()
    }
}
