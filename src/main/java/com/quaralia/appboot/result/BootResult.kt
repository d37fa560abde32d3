/*
 * Finds or creates one headless BootHolderFragment under a fixed tag in an activity's or
 * fragment's manager. Repeated get calls on the same manager reuse that holder.
 */
package com.quaralia.appboot.result

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * 使用fragment持有的onActivityResult
 */
object BootResult {
    private const val TAG = "AppBootHolderFragment"

    fun get(fragment: Fragment?): BootHolderFragment? {
        return getHolderFragment(fragment?.childFragmentManager)
    }

    fun get(activity: FragmentActivity?): BootHolderFragment? {
        return getHolderFragment(activity?.supportFragmentManager)
    }

    private fun getHolderFragment(fragmentManager: FragmentManager?): BootHolderFragment? {
        // A null fragment or activity returns null instead of a holder.
        fragmentManager ?: return null
        return (fragmentManager.findFragmentByTag(TAG) as BootHolderFragment?
            ?: BootHolderFragment().also {
                // commitNow attaches the holder at once, so start can use its activity right away
                // and a later get finds it by tag.
                fragmentManager.beginTransaction().add(it, TAG).commitNow()
            })
    }

}
