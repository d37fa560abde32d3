package com.quaralia.dailyrecords

import com.quaralia.plugin.router.PluginRouter
import com.quaralia.stub.PlatformServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DailyRecordsTest {
    @Test
    fun reportLinesAreWrittenToTheDayLogAndUploaded() {
        val server = PlatformServer.start(PlatformServer.DEFAULT_PORT)
        try {
            PluginRouter.getInstance().route(RuntimeEnvironment.getApplication(), "dailyrecords.provider.localOperation",
                mapOf("method" to "write", "log" to """{"url":"http://a/b","responsetime":"12"}""", "type" to "3"), null)
            DailyRecords.upload()
            repeat(100) { if (server.uploadedFiles().isEmpty()) Thread.sleep(20) }
            val uploaded = String(Files.readAllBytes(server.uploadedFiles().single()))
            assertTrue(uploaded, uploaded.contains("responsetime") && uploaded.contains("\"type\":\"3\""))
        } finally {
            server.stop()
        }
    }
}
