/*
 * Applet pages and H5 pages get the same three hooks. The intercept hook returns whether the
 * provider takes over showing the menu. The init hook runs on the fragment. The item hook receives
 * a mutable list of tools that the provider may change.
 */
package com.quaralia.ec.serviceprovider

import com.quaralia.ec.ecservice.base.IECServiceProvider
import com.quaralia.ec.ui.widget.domain.ECToolDialogBean
import com.quaralia.ec.view.ECWebFragment

/**
 * Hooks of the "more" menus of applet and H5 pages.
 */
interface IECMoreToolsServiceProvider : IECServiceProvider {
    fun interceptAppletShowMoreTools(fragment: ECWebFragment, callback: () -> Unit): Boolean

    fun onAppletInitMoreTools(fragment: ECWebFragment)

    fun onAppletItemEventCall(customTools: MutableList<ECToolDialogBean>, fragment: ECWebFragment)

    fun interceptH5ShowMoreTools(fragment: ECWebFragment, callback: () -> Unit): Boolean

    fun onH5InitMoreTools(fragment: ECWebFragment)

    fun onH5ItemEventCall(bottomTools: MutableList<ECToolDialogBean>, fragment: ECWebFragment)
}
