/*
 * Drives V5UnlockManager from a launched MainActivity against the stub backend, clicks buttons in
 * the GlobalUnlockDialog it shows, and checks the unlock records, the coin balance and the grant
 * passed to the callback. start must run first, since unlock needs the activity it launches.
 * unlock clears grant before each call, so a later wait on grant sees only that call's result.
 */
package com.melrano.count

import android.view.View
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules of V5UnlockManager: free, ad or coin unlock as the backend offers, and no unlock on short coins. */
class UnlockTest : AppTestBase() {

    private lateinit var home: MainActivity
    /**
     * Set by the unlock callback; null means no grant has arrived.
     */
    private var grant: UnlockGrant? = null

    private fun start() {
        logIn()
        app.initADSDK {}
        home = launch(MainActivity::class.java)
    }

    private fun unlock(point: V5UnlockPoint, aiId: Int?) {
        grant = null
        // The ai id is passed both as a number and as a string, and a null id gives null for both.
        V5UnlockManager.unlock(home, point, aiId, aiId?.toString()) { grant = it }
    }

    /** Waits for the unlock dialog and clicks its [id] button. */
    private fun click(id: Int) {
        var dialog: GlobalUnlockDialog? = null
        // Only a GlobalUnlockDialog that is showing counts, and it is kept so its button can be
        // clicked.
        waitFor { (ShadowDialog.getLatestDialog() as? GlobalUnlockDialog)?.takeIf { it.isShowing }?.also { dialog = it } != null }
        dialog!!.findViewById<View>(id).performClick()
    }

    @Test
    fun anAdUnlocksASceneAfterItsAdsAndTheSceneIsThenFree() {
        start()
        unlock(V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER, 2)
        // The stub ad SDK reports the reward ad as watched at once, so the grant follows the click
        // without playback.
        click(R.id.lookAds)
        waitFor { grant != null }
        val ad = backend.unlock.unlocks.single()
        assertEquals("AD" to "2", ad.method to ad.resourceId)
        assertEquals(ad.operationId, grant!!.operationId)
        assertEquals(ad.operationId, V5UnlockManager.lastOperationId)

        // If this is still the latest dialog after the second unlock, no new dialog was opened for
        // the free unlock.
        val shown = ShadowDialog.getLatestDialog()
        unlock(V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER, 2)
        waitFor { grant != null }
        assertEquals("FREE", backend.unlock.unlocks.last().method)
        assertEquals(shown, ShadowDialog.getLatestDialog())
        assertEquals(100, backend.users.single().coins)
    }

    @Test
    fun coinsPayForUnlocksUntilTheyRunShort() {
        start()
        unlock(V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK, null)
        click(R.id.payCoin)
        waitFor { grant != null }
        // Without an ai id, the recorded resource id is the unlock point's own code.
        assertEquals("COIN" to V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code, backend.unlock.unlocks.single().let { it.method to it.resourceId })
        assertEquals(20, backend.users.single().coins)

        unlock(V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK, 3)
        click(R.id.payCoin)
        // Short coins are reported only by a toast, so the test waits for its text.
        waitFor { ShadowToast.getTextOfLatestToast() == "心动币不足，无法解锁" }
        assertNull(grant)
        assertEquals(1, backend.unlock.unlocks.size)
        assertEquals(20, backend.users.single().coins)
    }
}
