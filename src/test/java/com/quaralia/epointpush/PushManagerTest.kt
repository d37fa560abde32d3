/*
 * Covers vendor push registration and the parsing and posting of pass-through payloads. register
 * initialises the PushManager singleton with the application and starts one registration. It
 * records either the token or the error text and waits until one has arrived. The manufacturer set
 * through ShadowBuild decides which of the two comes back. The test instance subscribes to
 * EventBus only around the service run, so events holds just what that run posted.
 */
package com.quaralia.epointpush

import android.content.Intent
import com.quaralia.core.db.FrmDbUtil
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.receiver.MessageEvent
import com.quaralia.epointpush.service.HuaWeiService
import com.quaralia.epointpush.util.Constants
import com.quaralia.epointpush.util.PenetrateParser
import com.quaralia.waitFor
import com.google.gson.JsonObject
import com.huawei.hms.push.HmsMessageService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty each time and fills
     * only while onEvent is subscribed.
     */
    private val events = mutableListOf<MessageEvent>()

    @Subscribe
    fun onEvent(event: MessageEvent) {
        events.add(event)
    }

    private fun register(): List<Any?> {
        val answers = mutableListOf<Any?>()
        PushManager.getInsatance().init(RuntimeEnvironment.getApplication()).register(object : SimpleCallBack<JsonObject> {
            override fun onResponse(obj: JsonObject?) { answers.add(obj?.get("token")?.asString) }
            override fun onFailure(code: Int, errorText: String?, data: JsonObject?) { answers.add(errorText) }
        })
        waitFor { answers.isNotEmpty() }
        return answers
    }

    @Test
    fun vendorTokenIsStoredAndAnsweredByMaker() {
        ShadowBuild.setManufacturer("HUAWEI")
        val token = register().single() as String
        // On HUAWEI the token ends in ;huawei, and the same value is stored under
        // EPOINT_PUSH_TOKEN.
        assertTrue(token.endsWith(";huawei"))
        assertEquals(token, FrmDbUtil.getConfigValue(Constants.EPOINT_PUSH_TOKEN))

        // The stored token is cleared before the maker changes; registration on an unknown maker
        // then fails with 型号不支持 as its only answer.
        FrmDbUtil.setConfigValue(Constants.EPOINT_PUSH_TOKEN, "")
        ShadowBuild.setManufacturer("robolectric")
        assertEquals(listOf("型号不支持"), register())
    }

    @Test
    fun payloadWithoutContentOrSendTypeGivesTheDefault() {
        for (data in listOf("{\"send_type\":2}", "{\"penetrate_content\":{\"msgguid\":\"m1\"}}")) {
            val parsed = PenetrateParser.parse(data)
            // A payload with send_type but no penetrate_content, and one with content but no
            // send_type, both parse to type 3 and an empty map.
            assertEquals(3 to emptyMap<String, String>(), parsed.first to parsed.second)
        }
    }

    @Test
    fun huaweiMessageIsPostedWithItsSendType() {
        EventBus.getDefault().register(this)
        try {
            Robolectric.buildService(HuaWeiService::class.java,
                Intent().putExtra(HmsMessageService.EXTRA_MESSAGE_DATA, """{"penetrate_content":{"msgguid":"m1"},"send_type":2}"""))
                .create().startCommand(0, 1)
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus even when the
            // service throws.
            EventBus.getDefault().unregister(this)
        }
        val event = events.single()
        assertEquals(Constants.TYPE_MESSAGE_TRANSPARENT, event.type)
        assertEquals("m1", event.data["msgguid"])
        // The event is transparent, with msgguid taken from the content and send_type 2 added to
        // the data as an int.
        assertEquals(2, event.data["send_type"])
    }
}
