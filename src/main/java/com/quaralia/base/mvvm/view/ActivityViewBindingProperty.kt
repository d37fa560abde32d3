@file:JvmName("ActivityViewBindingProperty")

package com.quaralia.base.mvvm.view

import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * An activity's view binding, inflated on first use through the binding's static inflate(LayoutInflater)
 * and set as the activity's content view.
 */
inline fun <reified VB : ViewBinding> ComponentActivity.viewBindingProperty(): ReadOnlyProperty<ComponentActivity, VB> {
    var binding: VB? = null
    return ReadOnlyProperty { activity, _ ->
        binding ?: (VB::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, activity.layoutInflater) as VB).also {
            binding = it
            activity.setContentView(it.root)
        }
    }
}
