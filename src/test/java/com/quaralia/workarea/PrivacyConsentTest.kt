/*
 * Checks the privacy consent dialog that WplInitActivity shows under the tag "privacy_dialog"
 * before start-up goes on. setUp deletes the stored consent so each run starts without it, and
 * server.hotStartCount counts start requests to prove the start waits. The test walks through the
 * dialog: its text and two links, one refusal that relabels the close button, then agreement,
 * which stores "PrivacyisAgree" as "1" and lets the start run. A second launch then shows no
 * dialog and starts at once.
 */
package com.quaralia.workarea

import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quaralia.ServerTest
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.waitFor
import com.quaralia.workplatform.features.init.WplInitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest : ServerTest() {
    /**
     * If either value were left over from another test, the dialog might not appear.
     */
    @Before fun setUp() = listOf("PrivacyisAgree", "key_privacy_agree_path").forEach { LocalKVUtil.deleteConfigValue(it) }

    /**
     * Idling the main looper runs posted tasks, so the dialog fragment is attached before it is
     * looked up.
     */
    private fun launch() = Robolectric.buildActivity(WplInitActivity::class.java).setup().get()
        .also { shadowOf(getMainLooper()).idle() }

    /**
     * Returns null when no dialog was shown.
     */
    private fun WplInitActivity.dialog() = supportFragmentManager.findFragmentByTag("privacy_dialog") as DialogFragment?

    @Test fun consentIsAskedBeforeTheStartAndOnlyOnce() {
        val first = launch()
        val dialog = first.dialog()!!
        val view = dialog.requireView()
        assertEquals(first.getString(R.string.init_privacy), view.requireViewById<TextView>(R.id.tv_privacy_agreement_content).text.toString())
        // The sleep and idle give any delayed start a chance to run before the count is checked.
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertEquals("the start waits for the consent", 0, server.hotStartCount())

        // the two links of the text open the agreement texts that ship with the app
        val text = view.requireViewById<TextView>(R.id.tv_privacy_agreement_content).text as android.text.Spanned
        val links = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)
        // There must be exactly two clickable spans, in this order, covering exactly these two
        // phrases.
        assertEquals(listOf("服务协议", "隐私政策"), links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        links[0].onClick(view)
        // Clicking the first span starts the agreement page; its intent is then built into the
        // activity.
        val page = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        val agreement = Robolectric.buildActivity(com.quaralia.workarea.project.view.SyddPrivacyActivity::class.java, page).setup().get()
        assertTrue(agreement.requireViewById<TextView>(R.id.tv_content).text.startsWith("信阳政务服务协议"))

        // the first refusal asks again; agreeing then stores the consent and the start goes on
        view.requireViewById<Button>(R.id.tv_close_privacy_agreement).performClick()
        // After the first refusal the dialog stays open and the close button now shows the exit
        // label.
        assertEquals(first.getString(R.string.open_bt_privacy_no_agreement_exit), view.requireViewById<Button>(R.id.tv_close_privacy_agreement).text.toString())
        view.requireViewById<Button>(R.id.bt_agree_privacy_agreement).performClick()
        waitFor { server.hotStartCount() == 1 }
        assertEquals("1", LocalKVUtil.getConfigValue("PrivacyisAgree"))
        assertEquals(1, server.hotStartCount())
        // A dialog that is null or not showing both count as dismissed.
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)

        val second = launch()
        assertNull(second.dialog())
        // The count reaches 2 because the second launch makes its own start request.
        waitFor { server.hotStartCount() == 2 }
        assertEquals(2, server.hotStartCount())
    }
}
