/*
 * Checks App's process-wide behaviour against StubBackend. It covers the foreground and background
 * behaviour events, the return interstitial and its timer, and the crash report. It also covers
 * the static rules for VIP status, high-value tier, risk control and channel. Reports are read
 * back from the events the backend recorded and filtered by triggerPoint. The rule tests set user
 * info or stored preferences and then read App's static checks at once.
 */
package com.melrano.count

import android.os.Looper
import androidx.startup.InitializationProvider
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.service.KeepAliveService
import com.melrano.count.ui.activity.VipNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The app's foreground and background reports, its crash report and its rules. */
class AppTest : AppTestBase() {

    /**
     * Returns the triggerPoint of each behaviour event the backend received, in arrival order.
     */
    private fun triggers() = backend.behaviorEvents.map { it.body["triggerPoint"].asString }

    /**
     * Counts close events of the return interstitial, so each interstitial that was shown and
     * closed counts once.
     */
    private fun returnInterstitials() = backend.adEvents.count {
        it.body["triggerPoint"].asString == AdTrigger.AI_GROUND_RETURN_SHOW_INTERS.value &&
            it.body["behaviorType"].asString == "ad_close"
    }

    /**
     * The manifest's provider starts the process lifecycle, as Android does; the activity going to
     * the background and back drives App.onStop and App.onStart.
     */
    @Test
    fun comingBackShowsTheReturnInterstitialAndItsCloseStartsTheTimer() {
        app.initADSDK {}
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melrano.count.androidx-startup")
        val controller = Robolectric.buildActivity(VipNewActivity::class.java).setup()
        // The first foreground sends the reception event, shows and closes one return
        // interstitial, and starts KeepAliveService.
        waitFor { "ai_app_reception" in triggers() && returnInterstitials() == 1 }
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Goes to the background. Spending 61 seconds there shows no further interstitial, so the
        // count stays at 1.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { "ai_app_background" in triggers() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(1, returnInterstitials())

        // Coming back shows a second interstitial and makes this activity current. After 61 more
        // seconds in the foreground a third one shows, so the timer runs while the app is in
        // front.
        controller.restart().resume()
        waitFor { returnInterstitials() == 2 }
        assertEquals(controller.get(), App.currentActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        waitFor { returnInterstitials() == 3 }
    }

    @Test
    fun anUncaughtExceptionIsReportedAndItsLogUploaded() {
        // join waits for the thread to die of its exception, so the error log is already recorded;
        // the behaviour event may arrive later, so it is awaited.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val log = backend.errorLogs.single().body
        assertTrue(log["logs"].asString.contains("IllegalStateException"))
        assertEquals("error", log["level"].asString)
        waitFor { "ai_app_error" in triggers() }
    }

    @Test
    fun vipComesFromTheMemberFlagOrAFutureExpiry() {
        // Expiry is read in this pattern only. The date-only "2099-01-01" is later than now but
        // does not make the user VIP.
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        assertFalse(App.isVIP())
        app.setUserInfo(UserInfoData(member = true))
        assertTrue(App.isVIP())
        app.setUserInfo(UserInfoData(expireTime = LocalDateTime.now().plusDays(1).format(format)))
        assertTrue(App.isVIP())
        app.setUserInfo(UserInfoData(expireTime = LocalDateTime.now().minusMinutes(1).format(format)))
        assertFalse(App.isVIP())
        app.setUserInfo(UserInfoData(expireTime = "2099-01-01"))
        assertFalse(App.isVIP())
    }

    @Test
    fun highValueTierIgnoresCase() {
        // The lower-case tier code still counts as high value, and empty user info does not.
        app.setUserInfo(UserInfoData(tierCode = "high_value"))
        assertTrue(App.isHighValueUser())
        app.setUserInfo(UserInfoData())
        assertFalse(App.isHighValueUser())
    }

    @Test
    fun onlyTheStoredRiskStatusOneIsRiskControlled() {
        // With nothing stored the user is no-risk; only the stored value "1" is risk-controlled,
        // and "2" is not.
        assertTrue(App.isNoRisk())
        SpUtil.putString(app, "RISK_STATUS", "1")
        assertTrue(App.isRiskControlled())
        SpUtil.putString(app, "RISK_STATUS", "2")
        assertFalse(App.isRiskControlled())
    }

    @Test
    fun aStoredChannelOverridesTheBuiltInOneUnlessEmpty() {
        assertEquals(app.getString(R.string.channel), App.getChannel())
        // An empty stored channel falls back to the built-in channel. A non-empty one wins, and
        // the sub-channel id is read back as stored.
        SpUtil.putString(app, "KEY_CHANNEL", "")
        assertEquals(app.getString(R.string.channel), App.getChannel())
        SpUtil.putString(app, "KEY_CHANNEL", "store")
        SpUtil.putString(app, "KEY_SUB_CHANNEL_ID", "7")
        assertEquals("store", App.getChannel())
        assertEquals("7", App.getSubChannelId())
    }
}
