package com.quaralia.ec.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.annotation.AnimRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonObject
import com.quaralia.ec.ECHelper
import com.quaralia.ec.R
import com.quaralia.ec.view.weex.ECWeexFragment
import com.quaralia.ec.weex.ECWeexDebugFragment

/**
 * Hosts a stack of pages: the first from the Intent extras (pageUrl, appId, applicationguid, assetPath, …),
 * more through [push]; [pop] goes back, handing a result to the page that pushed with a request code.
 * Fragments are tagged with their place in the stack ("1" at the bottom).
 */
open class ECWebActivity : AppCompatActivity() {

    var currentFragmentNum = 0

    private val requestCodes = HashMap<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.ec_web_container })
        if (savedInstanceState == null) {
            push(intent.extras)
        } else {
            currentFragmentNum = supportFragmentManager.fragments.size
        }
    }

    fun push(bundle: Bundle? = null, requestCode: Int = -1, fragment: Fragment? = null) {
        pushWithCustomAnim(0, 0, bundle, requestCode, fragment)
    }

    fun pushWithCustomAnim(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int, bundle: Bundle?, requestCode: Int, fragment: Fragment? = null) {
        val page = fragment ?: newPage(bundle)
        val previous = topFragment()
        currentFragmentNum++
        if (requestCode != -1) requestCodes[currentFragmentNum.toString()] = requestCode
        supportFragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).apply {
            previous?.let { hide(it).setMaxLifecycle(it, Lifecycle.State.STARTED) }
        }.add(R.id.ec_web_container, page, currentFragmentNum.toString()).commitNow()
    }

    /**
     * Closes the top [number] pages; [result] goes to the page below as the extra "resultData", or
     * to this activity's caller when no page is left.
     */
    fun pop(number: Int = 1, result: JsonObject? = null, withAnim: Boolean = false) {
        var requestCode = -1
        val transaction = supportFragmentManager.beginTransaction()
        if (withAnim) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        repeat(number) {
            if (currentFragmentNum <= 0) return@repeat
            supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())?.let { transaction.remove(it) }
            requestCode = requestCodes.remove(currentFragmentNum.toString()) ?: -1
            currentFragmentNum--
        }
        val data = Intent().apply { result?.let { putExtra("resultData", it.toString()) } }
        val top = topFragment()
        if (top == null) {
            transaction.commitNow()
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }
        transaction.show(top).setMaxLifecycle(top, Lifecycle.State.RESUMED).commitNow()
        if (requestCode != -1) {
            @Suppress("DEPRECATION")
            top.onActivityResult(requestCode, Activity.RESULT_OK, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val top = topFragment()
        if (top is ECWebFragment) {
            top.onFragmentBackPressed()
        } else {
            pop()
        }
    }

    private fun topFragment(): Fragment? = supportFragmentManager.findFragmentByTag(currentFragmentNum.toString())

    private fun newPage(bundle: Bundle?): Fragment {
        val target = bundle?.getString("pageUrl") ?: bundle?.getString("appId")?.let { "h5://$it" } ?: ""
        return when {
            // a Weex page with the devtool's hot-reload socket port is debugged
            ECHelper.isWeex(target) && bundle?.containsKey("socketPort") == true -> ECWeexDebugFragment.newInstance(bundle)
            ECHelper.isWeex(target) -> ECWeexFragment.newInstance(bundle)
            else -> ECWebFragment.newInstance(bundle)
        }
    }
}
