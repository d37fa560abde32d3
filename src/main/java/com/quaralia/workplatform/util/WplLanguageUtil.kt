package com.quaralia.workplatform.util

import android.content.res.Configuration
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import java.util.Locale

/**
 * The app's language: the chosen locale code (e.g. "zh", "en") is kept in KV, sent with the requests
 * whose answers depend on it, and applied to the app's resources.
 */
object WplLanguageUtil {
    private const val KEY_LANGUAGE = "wpl_language_type"

    /**
     * The chosen locale code; the system's language while none was chosen.
     */
    @JvmStatic
    fun getLocale(): String = LocalKVUtil.getConfigValue(KEY_LANGUAGE).ifEmpty { Locale.getDefault().language }

    @JvmStatic
    fun setLocale(locale: String) = LocalKVUtil.setConfigValue(KEY_LANGUAGE, locale)

    /**
     * Applies the chosen locale to the app: the default locale and the application's resources, which the
     * screens opened from now on are made with.
     */
    @JvmStatic
    fun initLanguage() {
        val locale = Locale.forLanguageTag(getLocale().replace('_', '-'))
        Locale.setDefault(locale)
        val resources = EpointUtil.getApplication().resources
        val config = Configuration(resources.configuration).apply { setLocale(locale) }
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
