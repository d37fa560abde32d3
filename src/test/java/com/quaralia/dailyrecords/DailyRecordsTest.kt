/*
 * Writes one report line through the plugin router's local operation and uploads the day log. It
 * then checks that the stub received a file holding that line with its type.
 */
package com.quaralia.dailyrecords

import com.quaralia.ServerTest
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DailyRecordsTest : ServerTest() {
    @Test
    fun reportLinesAreWrittenToTheDayLogAndUploaded() {
        PluginRouter.getInstance().route(RuntimeEnvironment.getApplication(), "dailyrecords.provider.localOperation",
            mapOf("method" to "write", "log" to """{"url":"http://a/b","responsetime":"12"}""", "type" to "3"), null)
        DailyRecords.upload()
        // waitFor idles the looper until the stub has received a file.
        waitFor { server.uploadedFiles().isNotEmpty() }
        // single() also fails if more than one file was uploaded.
        val uploaded = String(Files.readAllBytes(server.uploadedFiles().single()))
        // The uploaded text is used as the failure message, so a mismatch shows what arrived.
        assertTrue(uploaded, uploaded.contains("responsetime") && uploaded.contains("\"type\":\"3\""))
    }
}
