/*
 * Checks how request parameters get encrypted, based on the stored config values "security-type",
 * "security-key" and "security-iv", against the server that ServerTest runs. The first test lets
 * the start-param request set the type, then shows that later calls go encrypted while the
 * start-param call itself stays clear. The other tests set the values directly: type "0" or an
 * empty key sends clear calls, while an unusable AES key or a failing "sm" plugin makes the call
 * fail. The last test shows how failures reach a TObserver as error codes.
 */
package com.quaralia.platform.business

import com.google.gson.JsonObject
import com.quaralia.ServerTest
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.core.rxjava.observer.TObserver
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.waitFor
import com.quaralia.workplatform.features.init.WplInitViewModel
import com.quaralia.workplatform.helper.WplLoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestSecurityTest : ServerTest() {
    @Test fun startParamsTurnOnAesForTheAppsRequests() {
        val vm = WplInitViewModel()
        // The observer is registered before requestAppParams, so no init result is missed; waitFor
        // then blocks until one arrives.
        val results = mutableListOf<Int>().also { list -> vm.initResultLiveData.observeForever { list.add(it) } }
        vm.requestAppParams()
        waitFor { results.isNotEmpty() }
        assertEquals("1", LocalKVUtil.getConfigValue("security-type"))
        assertTrue(SystemApiCall.getTabList().blockingFirst().toString().contains("tab_home"))
        val encrypted = server.encryptedCalls()
        // The recorded call list is the assertion message, so a failure shows which paths went
        // encrypted.
        assertTrue(encrypted.toString(), "system/gettablist" in encrypted && "system/getappstartparams" !in encrypted)
    }

    @Test fun typeZeroOrAMissingKeyLeavesParamsClear() {
        // There are two cases: type "0" with a 16-character key, and type "1" with an empty key.
        // Both must leave every call clear, which is checked once after the loop.
        for ((type, key) in listOf("0" to "qs7Kd2Lx9Vw4Rt6B", "1" to "")) {
            LocalKVUtil.setConfigValue("security-type", type)
            LocalKVUtil.setConfigValue("security-key", key)
            LocalKVUtil.setConfigValue("security-iv", "m3Pz8Hn5Fy1Jc0Qa")
            assertTrue(SystemApiCall.getTabList().blockingFirst().toString().contains("tab_home"))
        }
        assertEquals(emptyList<String>(), server.encryptedCalls())
    }

    @Test fun aKeyAesCannotUseFailsTheCallInsteadOfSendingClearParams() {
        LocalKVUtil.setConfigValue("security-type", "1")
        LocalKVUtil.setConfigValue("security-key", "qs7Kd2Lx9Vw4") // 12 bytes: no AES key length
        LocalKVUtil.setConfigValue("security-iv", "m3Pz8Hn5Fy1Jc0Qa")
        assertTrue(runCatching { SystemApiCall.getTabList().blockingFirst() }.isFailure)
    }

    @Test fun aFailingSm2PluginFailsTheCallInsteadOfSendingClearParams() {
        LocalKVUtil.setConfigValue("security-type", "2")
        LocalKVUtil.setConfigValue("security-key", "04a1b2c3")
        // The handler registered for "sm" always answers with failure, so the type "2" path gets
        // no result. The finally block unregisters it so later tests see no such handler.
        PluginRouter.getInstance().register("sm") { _, _, _, callback -> callback.onFailure(-1, "no key", null) }
        try {
            assertTrue(runCatching { SystemApiCall.getTabList().blockingFirst() }.isFailure)
        } finally {
            PluginRouter.getInstance().unregister("sm")
        }
    }

    @Test fun failuresReachCallersAsApiErrorCodes() {
        // Returns whatever onError recorded, read right after subscribe. The pair (0, "") means no
        // error was delivered by then.
        fun error(): Pair<Int, String> {
            var error = 0 to ""
            SystemApiCall.getTabList().subscribe(object : TObserver<JsonObject>() {
                override fun onError(errorCode: Int, errorMsg: String, errorDetail: JsonObject?) { error = errorCode to errorMsg }
                override fun onSuccess(t: JsonObject) {}
            })
            return error
        }
        // A stale token makes the server answer 401.
        WplLoginHelper.savaToke("""{"access_token":"stale"}""", null)
        assertEquals(401, error().first)
        LocalKVUtil.setConfigValue("ejs_error-status-code", "401,417")
        // Once the config lists 401 and 417, the same stale-token call reaches the caller as 403
        // instead of 401.
        assertEquals(403, error().first)
        // With the server stopped, the failure reaches the caller as code 4001 with the network
        // message.
        server.stop()
        assertEquals(4001 to "网络连接异常，请检查您的网络状态，稍后重试！", error())
    }
}
