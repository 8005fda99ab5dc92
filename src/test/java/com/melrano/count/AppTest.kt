package com.melrano.count

import androidx.lifecycle.ProcessLifecycleOwner
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.service.KeepAliveService
import com.melrano.count.ui.activity.VipNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** J02, J03, J05: the app's foreground and background reports, its crash report and its rules. */
class AppTest : AppTestBase() {

    private fun triggers() = backend.behaviorEvents.map { it.body["triggerPoint"].asString }

    /** Robolectric starts no manifest provider, so the process lifecycle events are sent as it would. */
    @Test
    fun foregroundAndBackgroundAreReportedAndTheKeepAliveServiceStarts() {
        val activity = launch(VipNewActivity::class.java)
        app.initADSDK {}
        app.onStart(ProcessLifecycleOwner.get())
        waitFor { "ai_app_reception" in triggers() && backend.adEvents.size == 3 }
        assertEquals(activity.javaClass.name, App.currentActivity!!.javaClass.name)
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        app.onStop(ProcessLifecycleOwner.get())
        waitFor { "ai_app_background" in triggers() }
    }

    @Test
    fun anUncaughtExceptionIsReportedAndItsLogUploaded() {
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val log = backend.errorLogs.single().body
        assertTrue(log["logs"].asString.contains("IllegalStateException"))
        assertEquals("error", log["level"].asString)
        waitFor { "ai_app_error" in triggers() }
    }

    @Test
    fun vipComesFromTheMemberFlagOrAFutureExpiry() {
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
        app.setUserInfo(UserInfoData(tierCode = "high_value"))
        assertTrue(App.isHighValueUser())
        app.setUserInfo(UserInfoData())
        assertFalse(App.isHighValueUser())
    }

    @Test
    fun onlyTheStoredRiskStatusOneIsRiskControlled() {
        assertTrue(App.isNoRisk())
        SpUtil.putString(app, "RISK_STATUS", "1")
        assertTrue(App.isRiskControlled())
        SpUtil.putString(app, "RISK_STATUS", "2")
        assertFalse(App.isRiskControlled())
    }

    @Test
    fun aStoredChannelOverridesTheBuiltInOneUnlessEmpty() {
        assertEquals(app.getString(R.string.channel), App.getChannel())
        SpUtil.putString(app, "KEY_CHANNEL", "")
        assertEquals(app.getString(R.string.channel), App.getChannel())
        SpUtil.putString(app, "KEY_CHANNEL", "store")
        SpUtil.putString(app, "KEY_SUB_CHANNEL_ID", "7")
        assertEquals("store", App.getChannel())
        assertEquals("7", App.getSubChannelId())
    }
}
