/*
 * Each custom view comes as a pair: a check that decides by page URL whether to use it, and a
 * factory that builds it from a Context and may return null.
 */
package com.quaralia.ec.serviceprovider

import android.content.Context
import com.quaralia.ec.ecservice.base.IECServiceProvider
import com.quaralia.ec.ui.widget.multistate.IECErrorLayout
import com.quaralia.ec.ui.widget.multistate.IECLoadingLayout

/**
 * Custom loading and error views of a page.
 */
interface IECMultiStateServiceProvider : IECServiceProvider {
    fun enableCustomLoadingLayout(pageUrl: String?): Boolean

    fun provideCustomLoadingLayout(context: Context): IECLoadingLayout?

    fun enableCustomErrorLayout(pageUrl: String?): Boolean

    fun provideCustomErrorLayout(context: Context): IECErrorLayout?
}
