package com.app.client996

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.stubs.server.StubServer
import com.app.client996.utils.TokenModule
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as its host does, against the REST server stand-in: the server starts once, before
 * the first Application reads its address, and goes back to its seed before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val BUYER_TOKEN = "b1a7c0f2d3e4a5b6c7d8e9f0a1b2c3d4e5f60001"
        const val UNSUBSCRIBED_TOKEN = "b1a7c0f2d3e4a5b6c7d8e9f0a1b2c3d4e5f60002"

        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (StubServer.port == 0) StubServer.start()
            System.setProperty("client996.baseUrl", StubServer.baseUrl)
        }
    }

    val app get() = RuntimeEnvironment.getApplication()
    val server get() = StubServer.state

    @Before
    fun resetServer() = StubServer.reset()

    private val screens = mutableListOf<ActivityController<*>>()

    /** Closes the screens a test opened, so no window of theirs waits on a frame in the next test. */
    @After
    fun stopApp() {
        screens.forEach { it.close() }
        stopKoin()
    }

    fun signIn(token: String = BUYER_TOKEN) = TokenModule(app).saveToken(token)

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The next screen the app started, or null. */
    fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    fun waitForScreen(type: Class<*>): Intent {
        var next: Intent? = null
        waitFor("start of ${type.simpleName}") {
            next = nextScreen()?.takeIf { it.component?.className == type.name } ?: next
            next != null
        }
        return next!!
    }

    /** The main screen of a signed-in buyer. Its home carousel scrolls for ever, so frames come only as a test lets time pass. */
    fun launchMain(): MainActivity {
        signIn()
        ShadowChoreographer.setPaused(true)
        return launch(MainActivity::class.java)
    }

    /** The view of a list's row, once the list is laid out. */
    fun RecyclerView.row(pos: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 8000)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
