/*
 * Screen for choosing the app language. It shows the names from the wpl_language_name array and
 * marks the active locale. Picking an item only records `selectLocale`. Saving applies that locale
 * straight away and then asks the view model for the tab list. A successful result keeps the new
 * language and restarts the main screen in a new task. A failed result shows an error and restores
 * the locale that was active when the screen opened.
 */
package com.quaralia.workplatform.features.setting.view

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivitySettingLanguageBinding
import com.quaralia.app.factory.F
import com.quaralia.base.mvvm.view.viewBindingProperty
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.workplatform.base.WplBaseActivity
import com.quaralia.workplatform.features.setting.adapter.WplLanguageSettingAdapter
import com.quaralia.workplatform.features.setting.viewmodel.WplLanguageSettingViewModel
import com.quaralia.workplatform.service.provider.IWplLanguageServiceProvider
import com.quaralia.workplatform.util.WplLanguageUtil
import com.quaralia.workplatform.widget.view.WplTBTextView

class WplLanguageSettingActivity : WplBaseActivity() {

    /**
     * Holds the locale read in initData. The save button compares it with `selectLocale`, and a
     * failed save goes back to it.
     */
    private var currentLocale: String = ""             //当前语言
    private var selectLocale: String = ""               //选中语言
    lateinit var nbRight: TextView
    private val binding: WplActivitySettingLanguageBinding by viewBindingProperty()
    private val languageViewModel by generateViewModel { WplLanguageSettingViewModel() }
    private val wplLanguageProvider = EpointServiceLoader.getNullable(
        IWplLanguageServiceProvider::class.java
    )
    private var dataList: Array<String>? = null
    private var languageAdapter: WplLanguageSettingAdapter? = null


    override fun initView() {
        toolbarHelper.setTitle(getString(R.string.wpl_setting_language_title))

        nbRight = WplTBTextView(this)

        nbRight.text = getString(R.string.save)
        nbRight.setOnClickListener {
            saveLocale()
        }

        // setOnClickListener makes a View clickable, so this line has to come after it. Otherwise
        // save would be enabled before any item is picked.
        nbRight.isClickable = false
        toolbarHelper.addRightView(nbRight, View.NO_ID)

        binding.rvSettingLanguage.layoutManager = LinearLayoutManager(this)
        binding.rvSettingLanguage.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    override fun initData() {
        currentLocale = WplLanguageUtil.getLocale()

        // 名字列表
        dataList = resources.getStringArray(R.array.wpl_language_name)
        languageAdapter =
            F.adapter.newInstance(
                "LanguageSettingAdapter",
                dataList,
                currentLocale
            ) as WplLanguageSettingAdapter
        binding.rvSettingLanguage.adapter = languageAdapter
        // The clicked item view's tag is the locale string. Save is enabled only when that locale
        // differs from the current one, so re-picking the active language leaves save disabled.
        languageAdapter?.setItemClickListener { _, view, _ ->
            view?.let {
                selectLocale = it.tag.toString()
                nbRight.isClickable = !TextUtils.equals(currentLocale, selectLocale)
            }
        }
    }

    override fun observeViewState() {
        languageViewModel.loadingCountLiveData.observe(this) {
            // Treats the count as a counter of requests in flight. Any value above 0 keeps the
            // dialog up, and only 0 hides it.
            if (it > 0) {
                showLoading(getString(R.string.wpl_setting_language_loading))
            } else {
                hideLoading()

            }
        }
    }

    override fun observeData() {
        languageViewModel.resultLiveData.observe(this) {
            // On success the language is re-initialised and the choice is passed to the language
            // provider, if one is registered. The main activity is then started with
            // NEW_TASK|CLEAR_TASK, so every existing screen is rebuilt in the new language.
            if (it) {
                WplLanguageUtil.initLanguage()
                wplLanguageProvider?.setLocal(selectLocale)
                PageRouter.getsInstance().build("/activity/mainActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation()
            } else {
                toast(getString(R.string.wpl_setting_language_set_error))
                // saveLocale switched the locale before the request, so it has to be put back
                // here.
                WplLanguageUtil.setLocale(currentLocale)
            }
        }
    }

    /**
     * The locale is set before getTabList runs, so the request and its result are handled under
     * the selected language.
     */
    private fun saveLocale() {
        WplLanguageUtil.setLocale(selectLocale)
        languageViewModel.getTabList()
    }
}
