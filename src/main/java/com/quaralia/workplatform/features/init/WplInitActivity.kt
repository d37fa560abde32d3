/*
 * Runs app start-up from the launcher screen in a fixed order: privacy consent first, then the
 * view model's boot steps, then the launch image, the countdown and background requests, and
 * finally navigation chosen by an integer result. The view model's LiveData are observed before
 * start runs, so the countdown, the environment and init errors, and the final result all reach
 * this screen. startInit stops early when checkEnvironment returns false, and nothing further is
 * started.
 */
package com.quaralia.workplatform.features.init

import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.app.R
import com.quaralia.appboot.AppBootHelper
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.workplatform.service.provider.IWplPageJumpServiceProvider
import com.quaralia.workplatform.service.impl.WplPrivacyServiceImpl

/**
 * The launcher: runs the start-up steps of [WplInitViewModel] behind the launch image and goes
 * where their result says.
 */
class WplInitActivity : AppCompatActivity() {
    /**
     * Created on first use; ViewModelProvider keeps the same instance for this activity across
     * configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this)[WplInitViewModel::class.java] }
    private lateinit var ivLaunch: ImageView
    private lateinit var tvSkip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wpl_activity_init)
        ivLaunch = requireViewById(R.id.iv_launch)
        tvSkip = requireViewById(R.id.tv_skip)
        tvSkip.setOnClickListener { viewModel.onJump() }
        ivLaunch.setOnClickListener { openAdvertise() }
        observeData()
        start()
    }

    private fun observeData() {
        // Each countdown value makes the skip label visible and is formatted into wpl_init_skip.
        viewModel.druingLiveData.observe(this) {
            tvSkip.visibility = View.VISIBLE
            tvSkip.text = getString(R.string.wpl_init_skip, it)
        }
        viewModel.environmentErrorLiveData.observe(this) {
            // The dialog can't be dismissed, and its only button finishes the activity, so an
            // environment error ends start-up.
            AlertDialog.Builder(this).setMessage(it).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }.show()
        }
        viewModel.initErrorLiveData.observe(this) {
            // A null message falls back to the generic init failure text.
            Toast.makeText(this, it ?: getString(R.string.wpl_init_fail), Toast.LENGTH_SHORT).show()
        }
        viewModel.initResultLiveData.observe(this) { onInitResult(it) }
    }

    /**
     * The privacy consent comes first: a privacy service that takes over calls back once it is given.
     */
    private fun start() {
        val privacy = EpointServiceLoader.getNullable(WplPrivacyServiceImpl::class.java)
        // The service returns true when it takes over and will call startInit itself after
        // consent. When there is no service, or the call gives false or null, start-up begins at
        // once.
        if (privacy?.interceptInitPrivacyDialog(supportFragmentManager) { startInit() } != true) {
            startInit()
        }
    }

    private fun startInit() {
        viewModel.initAppBoot()
        if (!viewModel.checkEnvironment()) {
            return
        }
        // Everything after the environment check waits for AppBootHelper.checkBoot to call back.
        AppBootHelper.checkBoot(this) {
            showLaunchImage(viewModel.initialLaunch(deviceType()))
            viewModel.dealJumpCountdown()
            viewModel.requestAppParams()
            viewModel.uploadCrashInfo()
            viewModel.appHotStart()
            viewModel.downloadChannelStatistics()
        }
    }

    private fun showLaunchImage(path: String) {
        if (path.isNotEmpty()) {
            // An empty path means there is no launch image; a file that fails to decode leaves the
            // layout's image in place.
            BitmapFactory.decodeFile(path)?.let { ivLaunch.setImageBitmap(it) }
        }
    }

    /**
     * 1 is a pad held upright, 2 a pad held sideways, 0 a phone.
     */
    private fun deviceType(): Int = when {
        // A smallest width under 600dp counts as a phone in either orientation. For example, a
        // 411dp device gives 0, and an 800dp tablet held in landscape gives 2.
        resources.configuration.smallestScreenWidthDp < 600 -> 0
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> 2
        else -> 1
    }

    private fun openAdvertise() {
        val url = viewModel.webJumpUrl
        // A tap does nothing without an advertisement url. Otherwise the view model is told before
        // the viewer opens, and onRestart tells it again when the user comes back.
        if (!url.isNullOrEmpty()) {
            viewModel.jumpAdvertiseDeal()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun onRestart() {
        super.onRestart()
        viewModel.recoverJumpAdvertiseDeal()
    }

    /**
     * The app's own login page when the page-jump provider takes the login over, else the native one.
     */
    private fun openLogin() {
        val pageJump = EpointServiceLoader.getNullable(IWplPageJumpServiceProvider::class.java)
        if (pageJump != null && pageJump.interceptOpenLogin()) {
            pageJump.openLogin(this)
        } else {
            PageRouter.getsInstance().build("/activity/loginActivity").withTarget(this).navigation()
        }
    }

    private fun onInitResult(type: Int) {
        // Every result except -1 and -2 ends in the finish below, including unknown values, which
        // just close the screen.
        when (type) {
            0 -> openLogin()
            // Result 2 opens the url stored under app-init-jump-url with ACTION_VIEW.
            2 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(LocalKVUtil.getConfigValue("app-init-jump-url"))))
            10 -> PageRouter.getsInstance().build("/activity/mainActivity").withTarget(this).navigation()
            -3 -> {
                // the token is no longer accepted: log in again
                LocalKVUtil.setConfigValue(OkHttpUtil.KEY_TOKEN, "")
                openLogin()
            }
            -1, -2 -> {
                // On an init failure the screen stays open behind a modal dialog, and the method
                // returns before the shared finish; the dialog's OK finishes instead.
                AlertDialog.Builder(this).setMessage(R.string.wpl_init_fail).setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> finish() }.show()
                return
            }
        }
        finish()
    }
}
