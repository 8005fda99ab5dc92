package com.melrano.count

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Not a test: the README's start command. It plays Android's part: starts the stand-in backend,
 * lets Robolectric create App from the manifest, starts its provider, launches the manifest's launcher activity, runs
 * the main looper until the app is idle, and prints the activity showing with its visible texts.
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        // Android starts the manifest's providers before the app runs; this one starts the process
        // lifecycle that drives App.onStart and App.onStop.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melrano.count.androidx-startup")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        val settle = System.currentTimeMillis() + 3_000
        waitFor { System.currentTimeMillis() > settle }
        println("Showing: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
