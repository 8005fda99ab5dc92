package com.melrano.count

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.melrano.count.stub.StubBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Not a test: the README's start command. It plays Android's part: starts the stand-in backend at
 * the app's base_url setting, creates App from the manifest, starts its provider, launches the
 * manifest's launcher activity, runs the main looper for a while, and prints the activity showing
 * with its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStart {

    @Test
    fun start() {
        val strings = File("src/main/res/values/strings.xml").readText()
        val baseUrl = Regex("name=\"base_url\"[^>]*>([^<]+)<").find(strings)!!.groupValues[1]
        val backend = StubBackend.start(URL(baseUrl).port)
        val app = RuntimeEnvironment.getApplication()
        // Android starts the manifest's providers; this one starts the process lifecycle that
        // drives App.onStart and App.onStop.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melrano.count.androidx-startup")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        println("Showing: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
        backend.shutdown()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
