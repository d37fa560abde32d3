package com.quaralia.appboot.view

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.appboot.R
import com.quaralia.appboot.utils.AppBootDelegate
import io.reactivex.disposables.CompositeDisposable

/**
 * The native boot page, shown when the check gives no link: repair the app, or go on.
 */
class AppBootActivity : AppCompatActivity() {
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_boot)
        requireViewById<android.view.View>(R.id.btn_appboot_continue).setOnClickListener {
            AppBootDelegate.launchContinue(this, "continue")
        }
        requireViewById<android.view.View>(R.id.btn_appboot_repair).setOnClickListener {
            compositeDisposable.add(AppBootDelegate.checkDownloadJson().subscribe({
                if (!AppBootDelegate.tryDownloadFromThirdPartyBrowser(this, it)) fail()
            }, { fail() }))
        }
    }

    private fun fail() = Toast.makeText(application, R.string.appboot_load_fail, Toast.LENGTH_SHORT).show()

    override fun onBackPressed() {
        // Back presses are ignored on this page, as on the web boot page
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
