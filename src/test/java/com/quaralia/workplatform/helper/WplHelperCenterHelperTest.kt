/*
 * A Robolectric test of WplHelperCenterHelper.start, which loads maintenance notices from the
 * help-center URL and starts listening for screenshots. Media takes the media store's authority
 * and answers every query with one row built from its companion fields. The test can therefore set
 * which image each change reports and how old it is. The listener's manager is a process-wide
 * singleton, so it is stopped after the test.
 */
package com.quaralia.workplatform.helper

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.quaralia.ServerTest
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.epointscreenshot.observer.MediaContentObserverImpl
import com.quaralia.epointscreenshot.util.ScreenShotListenManager
import com.quaralia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WplHelperCenterHelperTest : ServerTest() {
    /** The media store, holding one image: a screenshot taken now, or an old photo. */
    class Media : ContentProvider() {
        /**
         * Every argument is ignored: each query returns the single row of DATA and DATE_ADDED from
         * the companion.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED)).apply { addRow(arrayOf(path, added)) }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        /**
         * The values live in the companion because the test never holds the provider instance that
         * Robolectric creates; they are set before each onChange.
         */
        companion object {
            var path = ""
            var added = 0L
        }
    }

    /**
     * Stops the singleton's listening, so it does not carry into later tests.
     */
    @After
    fun stopListening() = ScreenShotListenManager.instance.stopListen()

    @Test
    fun startLoadsMaintenanceNoticesAndNewScreenshotsAreReported() {
        // Registering under MediaStore.AUTHORITY routes media-store queries to Media.
        Robolectric.buildContentProvider(Media::class.java).create(MediaStore.AUTHORITY)
        val shots = mutableListOf<String>()
        // Points the help center at the test server.
        LocalKVUtil.setConfigValue("helpcenter_baseurl", server.baseUrl() + "rest/mobile/")
        WplHelperCenterHelper.start(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        // The list stays null until the notices have loaded.
        waitFor { WplHelperCenterHelper.maintenanceList != null }
        assertEquals(listOf("notice-001"), WplHelperCenterHelper.maintenanceList!!.map { it.noticeguid })

        // the observer the listener registers on the media store (the manager is a process-wide singleton)
        val observer = MediaContentObserverImpl(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            Handler(getMainLooper())) { shots.add(it) }
        // The three cases are a photo added now, a screenshot added 60 seconds ago and a
        // screenshot added now; only the last one is expected to be reported.
        for ((path, age) in listOf("/sdcard/DCIM/photo.jpg" to 0L, "/sdcard/Pictures/Screenshots/s.png" to 60L, "/sdcard/Pictures/Screenshots/s.png" to 0L)) {
            Media.path = path
            // DATE_ADDED is in seconds, so the age is subtracted from the current time divided by
            // 1000.
            Media.added = System.currentTimeMillis() / 1000 - age
            // onChange is called directly, so the reported path depends only on the row Media
            // returns.
            observer.onChange(false)
        }
        assertEquals(listOf("/sdcard/Pictures/Screenshots/s.png"), shots)
    }
}
