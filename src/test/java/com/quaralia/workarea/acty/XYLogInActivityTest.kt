/*
 * Drives XYLogInActivity against the test server through password login, the agreement check,
 * SMS-code login, a WeChat authorization answer, and an SMS send failure. setUp stores the URLs
 * and SMS expiry that start-up would store, clears the token, user info and "login_finish", then
 * builds the activity; tearDown destroys it. Each successful path is confirmed by
 * assertLoggedInAs: MainActivity started with fromlogin 0, login marked finished, user info
 * holding the loginid, and the server having stored exactly that user.
 */
package com.quaralia.workarea.acty

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quaralia.ServerTest
import com.quaralia.app.view.MainActivity
import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.waitFor
import com.quaralia.workarea.R
import com.quaralia.workarea.utils.Constant
import com.quaralia.workarea.xycst.wxapi.WXEntryActivity
import com.quaralia.workplatform.helper.WplLoginHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class XYLogInActivityTest : ServerTest() {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<XYLogInActivity>
    private lateinit var activity: XYLogInActivity

    @Before fun setUp() {
        // what the start-up stored from the start params
        LocalKVUtil.setConfigValue("oauth-rest-url", server.baseUrl() + "rest/mobile/")
        LocalKVUtil.setConfigValue("ejs_weather_url", server.baseUrl() + "rest/mobile/")
        LocalKVUtil.setConfigValue("sms-expire-time", "60")
        // Clearing these values makes each test start logged out, whatever ran before.
        listOf(OkHttpUtil.KEY_TOKEN, WplLoginHelper.KEY_USER_INFO, "login_finish").forEach { LocalKVUtil.deleteConfigValue(it) }
        controller = Robolectric.buildActivity(XYLogInActivity::class.java).setup()
        activity = controller.get()
    }

    @After fun tearDown() {
        controller.destroy()
    }

    /**
     * Pops started intents one at a time and returns null once none is left.
     */
    private fun startedMain(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Fills the account and the secret field (password by default, the SMS code field for SMS
     * login), ticks the agreement, then presses login. Without the tick, login stops at a toast,
     * as loginWaitsForTheAgreement shows.
     */
    private fun login(account: String, secret: String, secretField: Int = R.id.et_login_password) {
        activity.binding.etLoginAccount.setText(account)
        activity.requireViewById<TextView>(secretField).text = secret
        activity.binding.ivAgreement.performClick()
        activity.binding.btnLogin.performClick()
    }

    private fun assertLoggedInAs(loginid: String) {
        var main: Intent? = null
        // Waits until some intent is started and keeps it in main; a non-null result from the also
        // block ends the wait.
        waitFor { startedMain()?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertEquals(0, main!!.getIntExtra("fromlogin", -1))
        assertTrue(WplLoginHelper.isLoginFinish())
        assertTrue(LocalKVUtil.getConfigValue(WplLoginHelper.KEY_USER_INFO).contains("\"loginid\":\"$loginid\""))
        // The server may store the user after MainActivity is started, so this is waited for
        // separately.
        waitFor { server.storedUsers().isNotEmpty() }
        assertEquals(listOf(loginid), server.storedUsers())
    }

    @Test fun passwordLoginReachesMainAndAWrongPasswordShowsTheError() {
        // The server rejects "000000", and the error appears in an "ejs_dialog" fragment.
        login("zhangsan", "000000")
        var dialog: DialogFragment? = null
        waitFor { (activity.supportFragmentManager.findFragmentByTag("ejs_dialog") as DialogFragment?)?.also { dialog = it } != null }
        assertEquals("用户名或密码错误", dialog!!.requireView().requireViewById<TextView>(R.id.frm_alert_content).text.toString())
        // Closes the alert. The agreement stays ticked, so the retry only changes the password.
        dialog!!.requireView().requireViewById<TextView>(R.id.frm_alert_positive).performClick()

        activity.binding.etLoginPassword.setText("123456")
        activity.binding.btnLogin.performClick()
        assertLoggedInAs("zhangsan")
    }

    @Test fun loginWaitsForTheAgreement() {
        activity.binding.etLoginAccount.setText("zhangsan")
        activity.binding.etLoginPassword.setText("123456")
        activity.binding.btnLogin.performClick()
        // With the agreement unticked, pressing login only shows this toast.
        assertEquals(activity.getString(R.string.login_privacy_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test fun smsCodeIsSentThenAccepted() {
        // Switches to phone login; getcode then asks the server to send a code.
        activity.binding.tvPhoneLogin.performClick()
        activity.binding.etLoginAccount.setText("13800000001")
        activity.binding.getcode.performClick()
        // Both the recorded code and the toast may arrive late, so the wait covers both.
        waitFor { server.lastSmsCode("13800000001") != null && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.sms_login_tip), ShadowToast.getTextOfLatestToast())
        // Enters the code the server recorded for this number into the SMS code field.
        login("13800000001", server.lastSmsCode("13800000001"), R.id.et_login_yzm)
        assertLoggedInAs("zhangsan")
    }

    @Test fun weChatAnswerLogsABoundUserIn() {
        // the answer as the WeChat app delivers it to the app's entry activity
        val resp = SendAuth.Resp().apply { code = "wxcode_bound"; errCode = 0 }
        val content = "weixin://sendresp?appid=" + Constant.WX_OPEN_ID
        // The extras carry the answer bundle, the SENDAUTH command type, content naming the app
        // id, the SDK version, the sending package, and a checksum computed from those same three
        // values.
        val intent = Intent(activity, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
        assertLoggedInAs("zhangsan")
    }

    @Test fun aCodeThatCannotBeSentIsReported() {
        // With the server stopped first, the send fails and the toast shown must differ from the
        // success tip.
        server.stop()
        activity.binding.tvPhoneLogin.performClick()
        activity.binding.etLoginAccount.setText("13800000001")
        activity.binding.getcode.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast() != activity.getString(R.string.sms_login_tip))
    }
}
