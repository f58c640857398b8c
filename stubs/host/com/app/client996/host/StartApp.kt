// Stand-in for the Android host: starts the app under Robolectric the way a device's launcher
// would, with the REST server stand-in running and the app's address setting pointed at it.
// Run it with the README's start command; it is not one of the tests.
package com.app.client996.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.client996.stubs.server.StubServer
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        // Before the Application starts, so the app reads the stand-in's address.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start(Integer.getInteger("port", 0))
            System.setProperty("client996.baseUrl", StubServer.baseUrl)
        }
    }

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.queryIntentActivities(launcher.setPackage(app.packageName), 0).first().activityInfo
        var activity: Activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>,
            launcher.setClassName(info.packageName, info.name)).setup().get()
        // The host's part: whatever the shown screen starts is started in turn, until it settles.
        for (step in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next == null) {
                Thread.sleep(100)
                continue
            }
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val root = activity.window.decorView
        println("screen: " + activity.javaClass.name)
        texts(root).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
        StubServer.stop()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
