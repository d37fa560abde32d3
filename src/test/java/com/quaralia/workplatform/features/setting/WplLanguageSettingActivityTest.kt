/*
 * Robolectric tests of the language setting screen. The screen is opened by class name through
 * WplOpenUtil.openAndroidPage, and a language item is then tapped by its locale tag. nbRight, the
 * save button, is clickable only once a language other than the current one is picked. A save with
 * the server running switches the locale, reloads the tab list and restarts MainActivity. A save
 * with no server shows an error toast and keeps the old locale.
 */
package com.quaralia.workplatform.features.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import com.quaralia.ServerTest
import com.quaralia.app.R
import com.quaralia.app.view.MainActivity
import com.quaralia.waitFor
import com.quaralia.workplatform.features.setting.view.WplLanguageSettingActivity
import com.quaralia.workplatform.helper.WplCacheHelper
import com.quaralia.workplatform.util.WplLanguageUtil
import com.quaralia.workplatform.util.WplOpenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WplLanguageSettingActivityTest : ServerTest(startsServer = false) {
    /** Opens the screen as a native page is opened by class name, and picks the item of [locale]. */
    private fun pick(locale: String): WplLanguageSettingActivity {
        // The plain activity only supplies the context that openAndroidPage starts from; the
        // intent it records is then used to build the screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WplOpenUtil.openAndroidPage(host, WplLanguageSettingActivity::class.java.name)
        val activity = Robolectric.buildActivity(WplLanguageSettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Save is disabled before any pick.
        assertFalse(activity.nbRight.isClickable)
        // Items are found by a tag equal to the locale code; the !! fails the test when no item
        // carries that tag.
        activity.requireViewById<View>(R.id.rv_setting_language).findViewWithTag<View>(locale)!!.performClick()
        return activity
    }

    @Test
    fun saveSwitchesTheLanguageReloadsTheTabsAndRestartsToMain() {
        startServer()
        // The locale is set to zh and applied first, so that picking en is a change and save
        // becomes clickable.
        WplLanguageUtil.setLocale("zh")
        WplLanguageUtil.initLanguage()
        val activity = pick("en")
        assertTrue(activity.nbRight.isClickable)
        activity.nbRight.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Equality here means the restart carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        // "Home" is the English tab name, which shows that the tab list was reloaded in the new
        // language.
        assertTrue(WplCacheHelper.getTabListCache().contains("Home"))
        assertEquals("en", WplLanguageUtil.getLocale())
        // The application's resources are switched too, not only the value getLocale reads.
        assertEquals("en", RuntimeEnvironment.getApplication().resources.configuration.locales[0].language)
    }

    @Test
    fun failedReloadRollsBackAndTheCurrentLanguageCannotBeSaved() {
        // the system's language ("en" here) until one is chosen
        assertFalse(pick("en").nbRight.isClickable)
        // zh differs from the current en, so save is enabled; no server was started, so the reload
        // fails.
        val activity = pick("zh")
        activity.nbRight.performClick()
        // The toast comes asynchronously, after the failed request.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.wpl_setting_language_set_error), ShadowToast.getTextOfLatestToast())
        // The locale is still en after the failure.
        assertEquals("en", WplLanguageUtil.getLocale())
    }
}
