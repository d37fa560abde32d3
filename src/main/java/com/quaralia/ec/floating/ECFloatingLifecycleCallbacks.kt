/*
 * Attaches a full-screen floating panel to each resumed activity except the initial one, creating
 * it once per activity and reusing it later. On every resume the helper's data is reloaded and
 * visibility and icons are reapplied. In ECWebActivity the panel is hidden when the current web
 * fragment's app id is in the floating pool.
 */
package com.quaralia.ec.floating

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.R
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.view.floating.ECFloatingDialog

/**
 * ================================================
 *
 * Activity 恢复时，为其界面挂载悬浮窗面板
 *
 * ================================================
 */
class ECFloatingLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Any activity whose local class name contains initActivityName is skipped, and a missing
     * provider or name throws.
     */
    override fun onActivityResumed(activity: Activity) {
        // 初始 Activity 不显示悬浮窗
        if (activity?.localClassName?.indexOf(
                ECFloatingHelper.floatingProvider?.initActivityName!!
            ) != -1
        ) {
            return
        }

        // The fixed id lets a later resume find the panel already added, so the view and its
        // observers are not added twice.
        var floatingPanel: ECFloatingPanel? = activity?.window?.decorView?.findViewById(R.id.ec_floating_view)
        if (floatingPanel == null) {
            floatingPanel = ECFloatingPanel(activity)
            floatingPanel.id = R.id.ec_floating_view
            (activity?.window?.decorView as FrameLayout?)?.addView(floatingPanel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            floatingPanel.setOnFloatingClickListener {
                activity?.let { ECFloatingDialog(it).show() }
            }
            // Observers are registered only when the panel is created and are tied to the
            // activity's lifecycle.
            if (activity is LifecycleOwner) {
                val panel: ECFloatingPanel = floatingPanel
                ECFloatingHelper.floatingVisibleLiveData.observe(activity, { panel.setPanelVisible(it) })
                ECFloatingHelper.floatingIconListLiveData.observe(activity, { panel.setIconList(it) })
            }
        }

        ECFloatingHelper.initLocalFloatingDatas()
        // The panel shows only when the pool is non-empty and the user is logged in; a null
        // provider counts as logged out.
        floatingPanel.setPanelVisible(!ECFloatingHelper.floatingPool.isEmpty() && ECFloatingHelper.commonInfoProvider?.isLogin() ?: false)
        ECFloatingHelper.floatingIconListLiveData.value?.let { floatingPanel.setIconList(it) }

        if (activity is ECWebActivity) {
            // Fragments are tagged with their number as a string, so number 2 is looked up as "2".
            val currentFragment = activity.supportFragmentManager.findFragmentByTag(activity.currentFragmentNum.toString())
            if (!ECFloatingHelper.floatingPool.isEmpty()) {
                if (currentFragment != null && currentFragment is ECWebFragment) {
                    // The panel is hidden while the fragment's own app id is already in the pool.
                    if (!currentFragment.provideAppId().isNullOrEmpty() && ECFloatingHelper.floatingPool.contains(currentFragment.provideAppId())) {
                        floatingPanel.setPanelVisible(false)
                    }
                }
            }
        }

    }

    /**
     * The remaining callbacks do nothing.
     */
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
