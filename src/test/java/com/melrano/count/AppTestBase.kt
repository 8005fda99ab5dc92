package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.melrano.count.common.DeviceIDManager
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.manage.FeedbackManage
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.stub.StubBackend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/**
 * Runs a test against the app as Robolectric creates it from the manifest, with the stand-in
 * backend at the base_url setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var backend: StubBackend
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * The process starts with no user info and no box id; App and DeviceIDManager keep them in
     * statics that outlive a test, and a box id left there would log in before this test's is stored.
     */
    @Before
    fun startBackend() {
        app.setUserInfo(UserInfoData())
        DeviceIDManager.cleanListener()
        DeviceIDManager.boxId = null
        backend = StubBackend.start(URL(app.getString(R.string.base_url)).port)
    }

    /**
     * The process lifecycle outlives the test's App, which must not hear the next test's events; nor
     * must a page left in front hear the next test's feedback dialog.
     */
    @After
    fun stopBackend() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(app)
        (FeedbackManage::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(FeedbackManage) as MutableList<*>).clear()
        backend.shutdown()
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until [done] holds, while
     * background calls reach the backend.
     */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Logs in as the app does once DeviceIDManager has stored the box id; returns the token. */
    fun logIn(): String {
        waitFor { !SpUtil.getString(app, "BOX_ID").isNullOrEmpty() }
        App.getLoginViewModel().login("0")
        waitFor { SpUtil.getString(app, "TOKEN") != null }
        return SpUtil.getString(app, "TOKEN")!!
    }

    /** Starts [cls] through its whole lifecycle up to resumed. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()
}
