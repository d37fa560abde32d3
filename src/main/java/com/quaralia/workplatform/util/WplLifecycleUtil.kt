package com.quaralia.workplatform.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

object WplLifecycleUtil {
    /**
     * The activity of an activity or fragment owner, or null.
     */
    fun getActivity(lifecycleOwner: LifecycleOwner): FragmentActivity? = when (lifecycleOwner) {
        is FragmentActivity -> lifecycleOwner
        is Fragment -> lifecycleOwner.activity
        else -> null
    }
}
