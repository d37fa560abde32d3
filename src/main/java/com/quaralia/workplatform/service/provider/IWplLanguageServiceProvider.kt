package com.quaralia.workplatform.service.provider

import com.quaralia.platform.service.providers.base.IProvider

/**
 * Optional: told the new locale code once the app has switched its language.
 */
interface IWplLanguageServiceProvider : IProvider {
    fun setLocal(locale: String)
}
