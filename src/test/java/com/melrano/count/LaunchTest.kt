/*
 * Checks the launch path. The manifest's launcher is the front-ad screen, which logs in and
 * records an app open on the backend. Once two ads are watched it finishes and routes to guidance,
 * home or the force guide, depending on the stored GUIDANCE value and the gate set on the backend.
 * A second launch with the stored token counts another open, keeps the token and starts nothing at
 * that point. VestGateManager is cleared before each test.
 */
package com.melrano.count

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import com.melrano.count.common.utils.RemoteFontManager
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.manage.VestGateManager
import com.melrano.count.ui.activity.GuidanceActivity1
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.SplashAdsActivity
import com.melrano.count.ui.activity.VestForceGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app starts, logs in on the front-ad screen, and routes once the ads are watched. */
class LaunchTest : AppTestBase() {

    /**
     * Clears the gate state kept by VestGateManager before every test.
     */
    @Before
    fun forgetGate() = VestGateManager.clear()

    /** Launches the front-ad screen and waits until it has logged in and shows the splash fragment. */
    private fun splash(): SplashAdsActivity {
        val activity = launch(SplashAdsActivity::class.java)
        // The screen is ready once the backend's only user has one app open and the splash
        // fragment's view exists.
        waitFor { backend.users.singleOrNull()?.appOpens == 1 && activity.splashFragment?.view != null }
        return activity
    }

    /** Watches the two ads the seed asks for and returns the screen the app routes to. */
    private fun watchAds(activity: SplashAdsActivity): Intent {
        // The fragment's view holds exactly one Button, which is clicked once per ad.
        val button = (activity.splashFragment!!.requireView() as ViewGroup).children.filterIsInstance<Button>().single()
        button.performClick()
        // Idling the main looper between the clicks lets the first ad's work run before the second
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        button.performClick()
        var next: Intent? = null
        // nextStartedActivity pops the intent, so it is kept in next as soon as it appears.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertTrue(activity.isFinishing)
        return next!!
    }

    @Test
    fun appStartsAndTheLauncherLogsInWithTheBoxId() {
        assertSame(app, App.getInstance())
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashAdsActivity::class.java.name, launcher.component!!.className)

        splash()
        val user = backend.users.single()
        assertEquals(user.token, SpUtil.getString(app, "TOKEN"))
        assertEquals(user.boxId, SpUtil.getString(app, "BOX_ID"))

        // The preloaded font file must now exist under filesDir/fonts and be non-empty.
        RemoteFontManager.preloadAll(app) // App.onCreate runs it before this test's backend is up
        assertTrue(File(app.filesDir, "fonts/source_han_serif_cn_heavy.otf").length() > 0)
    }

    @Test
    fun watchingTheAdsOpensGuidanceForANewUser() {
        val next = watchAds(splash())
        assertEquals(GuidanceActivity1::class.java.name, next.component!!.className)
        // After routing, KEY_USER_LOOK_COUNT is 1.
        assertEquals(1, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", 0))
        waitFor { backend.adEvents.size == 6 } // request, show, close for each ad
    }

    @Test
    fun watchingTheAdsOpensHomeOnceGuided() {
        // With GUIDANCE stored as 1 before launch, the route goes to MainActivity.
        SpUtil.putInt(app, "GUIDANCE", 1)
        val next = watchAds(splash())
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun watchingTheAdsOpensTheForceGuideWhenTheGateIsOn() {
        val activity = splash()
        // The gate is set for this token after login but before the ads, and the route taken after
        // the ads reflects it.
        backend.setNeedForceGuide(SpUtil.getString(app, "TOKEN")!!, true)
        val next = watchAds(activity)
        assertEquals(VestForceGuideActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun aStoredValidTokenIsCheckedInsteadOfLoggingInAgain() {
        splash()
        val token = SpUtil.getString(app, "TOKEN")
        val second = launch(SplashAdsActivity::class.java)
        // The second launch adds a second app open for the same single user. The token is
        // unchanged, and the second screen has started nothing at that point.
        waitFor { backend.users.single().appOpens == 2 }
        assertEquals(token, SpUtil.getString(app, "TOKEN"))
        assertNull(shadowOf(second).nextStartedActivity)
    }
}
