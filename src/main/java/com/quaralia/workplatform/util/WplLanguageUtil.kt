package com.quaralia.workplatform.util

import com.quaralia.core.util.LocalKVUtil
import java.util.Locale

/**
 * The app's language.
 */
object WplLanguageUtil {
    private const val KEY_LANGUAGE = "wpl_language"

    /**
     * The chosen locale code, else the device's language.
     */
    fun getLocale(): String = LocalKVUtil.getConfigValue(KEY_LANGUAGE).ifEmpty { Locale.getDefault().language }
}
