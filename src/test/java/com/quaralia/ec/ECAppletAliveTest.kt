/*
 * Tests how applets are routed to the keep-alive windows. A shadow forces the enable flag on, and
 * the messenger service is bound by hand. Each test follows the starts made by ECRouterHelper and
 * the slot map in ECProcessManager. A reopened applet brings its window's task to the front, and
 * another applet takes the next free slot. A closed window frees its slot, a page URL matches only
 * exactly, and with all five slots busy a plain ECWebActivity opens.
 */
package com.quaralia.ec

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Looper.getMainLooper
import org.robolectric.RuntimeEnvironment
import com.quaralia.ServerTest
import com.quaralia.ec.process.ECAliveA
import com.quaralia.ec.process.ECAliveB
import com.quaralia.ec.process.ECAliveC
import com.quaralia.ec.process.ECMessengerService
import com.quaralia.ec.process.ECProcessManager
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** A build with keep-alive windows switched on (ec_alive_enable = "1"). */
@Implements(Resources::class)
class AliveEnabledResources : ShadowResources() {
    /**
     * The Resources object this shadow belongs to, set by Robolectric.
     */
    @RealObject
    private lateinit var res: Resources

    @Implementation
    protected fun getText(id: Int): CharSequence =
        if (id == R.string.ec_alive_enable) "1" else reflector(Texts::class.java, res).getText(id)

    @ForType(Resources::class)
    interface Texts {
        @Direct
        fun getText(id: Int): CharSequence
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AliveEnabledResources::class])
class ECAppletAliveTest : ServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the messenger service the alive windows bind to, as the system would bind it
        val service = Robolectric.buildService(ECMessengerService::class.java).create().get()
        // Robolectric hands this binder to bindService calls for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ECMessengerService::class.java), service.onBind(Intent()))
    }

    @Test
    fun secondOpenOfAnAppletReusesItsAliveWindow() {
        val host = newActivity()
        ECRouterHelper(host).appId("demo").route()
        val first = shadowOf(host).nextStartedActivity
        assertEquals(ECAliveA::class.java.name, first.component?.className)
        // Both flags start the window in a task of its own.
        assertTrue(first.flags and Intent.FLAG_ACTIVITY_NEW_DOCUMENT != 0 && first.flags and Intent.FLAG_ACTIVITY_MULTIPLE_TASK != 0)
        val alive = Robolectric.buildActivity(ECAliveA::class.java, first).setup()
        shadowOf(getMainLooper()).idle()

        // the system's task of that window
        val task = ShadowAppTask.newInstance()
        // A fake recent task whose base intent is that window's start intent.
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseIntent = first })
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))

        ECRouterHelper(host).appId("demo").route()
        // The second route of "demo" brings that task to the front and starts nothing.
        assertTrue(shadowOf(task).hasMovedToFront())
        assertNull(shadowOf(host).nextStartedActivity)
        // another applet takes the next free window
        ECRouterHelper(host).appId("hello").route()
        // ECAliveA is held by "demo", so "hello" gets ECAliveB.
        assertEquals(ECAliveB::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        // a closed window frees its slot
        alive.pause().stop().destroy()
        shadowOf(getMainLooper()).idle()
        // After the destroy, "demo" is offered ECAliveA again with false as the third value,
        // unlike the true returned for a window already showing the page.
        assertEquals(ECAliveA::class.java.name, ECProcessManager.dispatchAlivePath("demo", null).second.name)
        assertEquals(false, ECProcessManager.dispatchAlivePath("demo", null).third)
    }

    @Test
    fun pageUrlTakesTheWindowShowingItAndAllBusyOpensAPlainWindow() {
        val url = "h5://demo/pages/index.html"
        val slots = listOf("ECAliveA", "ECAliveB", "ECAliveC", "ECAliveD", "ECAliveE")
        try {
            ECProcessManager.updateAliveMap("ECAliveC", url)
            // An exact URL match returns the window showing it, with true. The same URL with a
            // query does not match and gets the first free slot, with false.
            assertEquals(Triple("ECAliveC", ECAliveC::class.java, true), ECProcessManager.dispatchAlivePath(null, url))
            assertEquals(Triple("ECAliveA", ECAliveA::class.java, false), ECProcessManager.dispatchAlivePath(null, "$url?x=1"))

            // With all five slots busy, routing falls back to ECWebActivity.
            slots.forEach { ECProcessManager.updateAliveMap(it, "busy") }
            val host = newActivity()
            ECRouterHelper(host).appId("hello").route()
            assertEquals(ECWebActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        } finally {
            // Resets every slot's value to "hang" so the "busy" marks do not stay for later tests.
            slots.forEach { ECProcessManager.updateAliveMap(it, "hang") }
        }
    }
}
