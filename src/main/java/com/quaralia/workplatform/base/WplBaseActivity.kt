package com.quaralia.workplatform.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quaralia.ui.baseactivity.FrmBaseActivity

/**
 * A page of the work platform in the standard page frame. Hooks run in this order: initView,
 * observeViewState, observeData, initData. The page's own view (e.g. its view binding's root, set as the
 * content view) goes under the toolbar.
 */
abstract class WplBaseActivity : FrmBaseActivity() {
    val toolbarHelper = ToolbarHelper()
    private var loadingDialog: ProgressDialog? = null
    private var viewModelCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        observeViewState()
        observeData()
        initData()
    }

    override fun setContentView(view: View) {
        if (view === pageControl.rootView) super.setContentView(view)
        else (pageControl.contentRoot as ViewGroup).apply { removeAllViews() }.addView(view)
    }

    open fun initData() {}

    open fun observeViewState() {}

    open fun observeData() {}

    /**
     * A ViewModel of this page, made by [creator] on first use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> generateViewModel(creator: () -> VM): Lazy<VM> {
        val key = javaClass.name + ":" + viewModelCount++
        return lazy {
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
            })[key, ViewModel::class.java] as VM
        }
    }

    fun showLoading(message: String) {
        val dialog = loadingDialog ?: ProgressDialog(this).apply { setCancelable(false) }.also { loadingDialog = it }
        dialog.setMessage(message)
        if (!isFinishing) dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        super.hideLoading()
    }

    fun toast(message: String) = pageControl.toast(message)

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    /**
     * The navigation bar: its title, and views added at its right end.
     */
    inner class ToolbarHelper {
        fun setTitle(title: String) = pageControl.setTitle(title)

        /**
         * @param id the id to give the view; [View.NO_ID] keeps its own
         */
        fun addRightView(view: View, id: Int) {
            if (id != View.NO_ID) view.id = id
            (pageControl.nbBar.viewHolder.nbRoot as ViewGroup).addView(
                view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }
}
