/*
 * Checks that DeviceIDManager delivers the oaid and umid to their listeners and caches them, that
 * DeviceUtil.isValidIdentity rejects placeholder ids, and that the interstitial and native ad
 * delegates report their events to the backend. Every test relies on AppTestBase.waitFor, which
 * runs the main looper until a listener or the backend has caught up. The ad tests first launch
 * VipNewActivity as the host and call app.initADSDK, and only then ask AdShowManager for an ad.
 */
package com.melrano.count

import android.widget.FrameLayout
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.Config
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.common.DeviceIDManager
import com.melrano.count.common.utils.DeviceUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.ui.activity.VipNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The device ids reach their listeners; the ad delegates report each event. */
class DeviceAndAdTest : AppTestBase() {

    @Test
    fun deviceIdsAreCollectedCachedAndHandedOn() {
        // The listeners write into these locals, which stay null until the lookups call back; the
        // waitFor below polls them.
        var oaid: String? = null
        var umid: String? = null
        var umidError: String? = null
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid2: String) { oaid = oaid2 }
            override fun onError(errorMsg: String?) {}
        })
        // The umid config is initialised before the umid listener is registered.
        DeviceIDManager.initUMConfigure()
        DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
            override fun onSuccess(umid2: String) { umid = umid2 }
            override fun onError(errorMsg: String?) { umidError = errorMsg }
        })
        // logIn waits until a box id is stored, so BOX_ID is set by the time the last assertion
        // reads it.
        logIn()
        waitFor { oaid != null && umid != null }
        // A plain sleep, not waitFor, so the main looper does not run for these 3.5 seconds.
        // umidError is read 3.5 real seconds after the ids arrive, not right after onSuccess.
        Thread.sleep(3_500)
        assertNull(umidError)
        assertEquals(oaid, SpUtil.getString(app, "KEY_CACHED_OAID"))
        assertEquals(umid, DeviceIDManager.getCacheUmid())
        assertTrue(DeviceUtil.isValidIdentity(SpUtil.getString(app, "BOX_ID")))
    }

    @Test
    fun placeholderIdsAreNotValid() {
        // The all-zero UUID, whitespace and null are all invalid, while a short non-blank string
        // passes, so a valid id need not have UUID form.
        assertFalse(DeviceUtil.isValidIdentity("00000000-0000-0000-0000-000000000000"))
        assertFalse(DeviceUtil.isValidIdentity(" "))
        assertFalse(DeviceUtil.isValidIdentity(null))
        assertTrue(DeviceUtil.isValidIdentity("a1b2"))
    }

    /**
     * The behaviorType of every ad event the backend recorded, in arrival order.
     */
    private fun types() = backend.adEvents.map { it.body["behaviorType"].asString }

    @Test
    fun anInterstitialReportsRequestShowAndCloseUnderOneId() {
        val activity = launch(VipNewActivity::class.java)
        app.initADSDK {}
        AdShowManager.showIntersAd(activity, IntersAdStateDelegate(App.getAdsViewModel(), "t"), false)
        // Expects three events: one request, one show and one close. They are compared as a set,
        // so their order is not checked.
        waitFor { backend.adEvents.size == 3 }
        assertEquals(setOf("ad_request", "ad_show", "ad_close"), types().toSet())
        // The request is left out of these checks. Show and close must share one adUniqueId, and
        // each must carry a non-empty requestId.
        val shown = backend.adEvents.filter { it.body["behaviorType"].asString != "ad_request" }
        assertEquals(1, shown.map { it.body["adUniqueId"].asString }.distinct().size)
        assertTrue(shown.all { it.body["requestId"].asString.isNotEmpty() })
    }

    @Test
    fun aNativeAdShowsInItsContainerAndVipsGetNone() {
        val activity = launch(VipNewActivity::class.java)
        app.initADSDK {}
        val container = FrameLayout(activity)
        // With true as the last argument, this interstitial call reports nothing. The wait below
        // expects only two events, and all of them carry the feed placement id.
        AdShowManager.showIntersAd(activity, IntersAdStateDelegate(App.getAdsViewModel(), "t"), true)
        AdShowManager.showNativeAd(activity, container, NativeAdStateDelegate(App.getAdsViewModel(), "n"), false)
        waitFor { backend.adEvents.size == 2 }
        // Here the order is checked: request, then show. No close is awaited; instead the ad's
        // view must be the container's first child.
        assertEquals(listOf("ad_request", "ad_show"), types())
        assertTrue(backend.adEvents.all { it.body["placementId"].asString == Config.feedPlacementID })
        assertNotNull(container.getChildAt(0))
    }
}
