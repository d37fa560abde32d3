/*
 * Base page fragment that builds a fixed frame from two bindings and runs its hooks in a set
 * order. onCreateView calls beforeInit and generateToolbar, then applies the FragmentSettingsBean:
 * toolbar visibility, a transparent status bar and an empty-state view. onViewCreated runs
 * initView, observeViewState and observeData, then initData, which lazy pages defer to their first
 * onResume. ViewModels made through generateViewModel are recorded, so observeViewState can feed
 * each BaseViewModel's state to the MultiStateView.
 */
package com.quaralia.base.mvvm.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quaralia.base.mvvm.databinding.BaseFragmentRootBinding
import com.quaralia.base.mvvm.databinding.BaseToolbarBinding
import com.quaralia.base.mvvm.domain.FragmentSettingsBean
import com.quaralia.base.mvvm.viewmodel.BaseViewModel
import com.quaralia.base.mvvm.viewstate.ViewState
import com.quaralia.ec.view.toolbar.ECToolbarHelper

/**
 * A page of the template: toolbar slot, pull-to-refresh, a state container (loading, empty, error)
 * around the content. Hooks run in this order: beforeInit, generateToolbar, initView, observeViewState,
 * observeData, then initData (at the first resume when [isLazyLoad]).
 */
abstract class BaseMvvmFragment : Fragment() {

    lateinit var rootBinding: BaseFragmentRootBinding

    lateinit var toolbarBinding: BaseToolbarBinding

    /**
     * The JVM getter is renamed so it does not clash with the explicit getToolbarHelper below.
     */
    @get:JvmName("toolbarHelperProperty")
    lateinit var toolbarHelper: ECToolbarHelper

    fun getToolbarHelper(): ECToolbarHelper = toolbarHelper

    /**
     * Read before the page is attached too (a host may change it), so it is made on first use.
     */
    val pageSettingsBean: FragmentSettingsBean by lazy { providePageSettings() }

    /**
     * Every lazy from generateViewModel, in call order, and observeViewState reads this list.
     */
    private val viewModelLazies = mutableListOf<Lazy<ViewModel>>()

    /**
     * Never reset, so on a lazy page initData runs at most once per fragment instance, even when
     * its view is recreated.
     */
    private var dataLoaded = false

    open fun providePageSettings(): FragmentSettingsBean = FragmentSettingsBean()

    open fun isLazyLoad(): Boolean = false

    /**
     * A ViewModel of this page made by [creator], which gives either the ViewModel or its class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> generateViewModel(creator: () -> Any): Lazy<VM> {
        val lazy = lazy {
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                // A Class from creator is built through its no-argument constructor, and anything
                // else is returned as the ViewModel.
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    when (val made = creator()) {
                        is Class<*> -> made.getDeclaredConstructor().newInstance()
                        else -> made
                    } as T
            })[javaClass.name + viewModelLazies.size, ViewModel::class.java] as VM
        }
        viewModelLazies.add(lazy)
        return lazy
    }

    /**
     * Overrides must call this before touching rootBinding or toolbarBinding, which are lateinit;
     * pull-to-refresh starts disabled.
     */
    open fun beforeInit() {
        rootBinding = BaseFragmentRootBinding.inflate(layoutInflater)
        toolbarBinding = BaseToolbarBinding.inflate(layoutInflater)
        rootBinding.srlRefresh.setEnableRefresh(false)
    }

    open fun generateToolbar() {
        rootBinding.flToolbar.addView(toolbarBinding.root)
        toolbarHelper = ECToolbarHelper(toolbarBinding, pageSettingsBean)
    }

    open fun initView() {}

    open fun initData() {}

    open fun observeData() {}

    /**
     * Shows the state each of the page's ViewModels posts.
     */
    open fun observeViewState() {
        // Reading value creates every registered ViewModel now, including ones the page has not
        // touched yet, and ViewModels generated after this call are not observed.
        viewModelLazies.map { it.value }.filterIsInstance<BaseViewModel>().forEach { vm ->
            vm.viewStateLiveData.observe(this) { rootBinding.multiStateView.currentViewState = it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        beforeInit()
        generateToolbar()
        val settings = pageSettingsBean
        rootBinding.flToolbar.visibility = if (settings.isEnableToolbarModule) View.VISIBLE else View.GONE
        // A page hosted as a tab turns overrideActivityStatusBar off and leaves the host's status
        // bar as it is.
        if (settings.overrideActivityStatusBar && settings.isImmersiveStatusBar) {
            activity?.window?.statusBarColor = Color.TRANSPARENT
        }
        if (settings.showEmptyView) {
            rootBinding.multiStateView.addViewByState(ViewState.EMPTY, View(requireContext()))
        }
        return rootBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeViewState()
        observeData()
        if (!isLazyLoad()) {
            dataLoaded = true
            initData()
        } else if (pageSettingsBean.showLazyLoadingView) {
            // The loading view stays until something sets another state.
            rootBinding.multiStateView.currentViewState = ViewState.LOADING
        }
    }

    override fun onResume() {
        super.onResume()
        if (!dataLoaded) {
            dataLoaded = true
            initData()
        }
    }
}
