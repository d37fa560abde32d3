package com.quaralia.base.mvvm.view

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * A fragment's view binding, inflated on first use through the binding's static inflate(LayoutInflater);
 * in a [BaseMvvmFragment] its root is placed in the page's content container.
 */
inline fun <reified VB : ViewBinding> Fragment.viewBindingProperty(): ReadOnlyProperty<Fragment, VB> {
    var binding: VB? = null
    return ReadOnlyProperty { fragment, _ ->
        binding ?: (VB::class.java.getMethod("inflate", android.view.LayoutInflater::class.java)
            .invoke(null, fragment.layoutInflater) as VB).also {
            binding = it
            (fragment as? BaseMvvmFragment)?.rootBinding?.flContainer?.addView(it.root)
        }
    }
}
