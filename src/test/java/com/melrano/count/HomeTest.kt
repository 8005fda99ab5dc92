/*
 * Covers the home screen: tab switching between its fragments, unlocking a role card by ads and
 * opening its chat, and joining the harem from a card. It also covers the first-unlock dialog that
 * completes after three ads, and a forced update whose cancel finishes the activity. home() logs
 * in, starts the ad SDK and launches MainActivity. row() lays out a list so the requested holder
 * exists. shown() picks the latest showing dialog of a type.
 */
package com.melrano.count

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.SplashAdsActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.harem.HaremGameListActivity
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import com.melrano.count.ui.dialog.UpdataDialog
import com.melrano.count.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.ui.dialog.home.UnlockDialog
import com.melrano.count.ui.fragment.IntimacyRankingFragment
import com.melrano.count.ui.fragment.home.AllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen's tabs and dialogs, and its role list. */
class HomeTest : AppTestBase() {

    private fun home(): MainActivity {
        logIn()
        app.initADSDK {}
        return launch(MainActivity::class.java)
    }

    /** The list's row at [position], laid out. */
    private fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        // Waits until the adapter has more rows than [position], then lays the list out at 1080 by
        // 4000 so that row is bound. findViewHolderForAdapterPosition returns null for rows that
        // are not laid out.
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun theTabsSwitchBetweenHomeAndTheOtherPages() {
        val main = home()
        val all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        main.binding.tabMessage.performClick()
        assertTrue(all.isHidden)
        // The message tab hides the all fragment and the header, and moves the selection to
        // itself.
        assertFalse(main.binding.homeHeader.isShown)
        assertTrue(main.binding.tabMessage.isSelected && !main.binding.tabHome.isSelected)
        // The square tab is selected through switchToCreateFragment instead of a click.
        main.switchToCreateFragment()
        assertTrue(main.binding.tabSquare.isSelected && !main.binding.tabMessage.isSelected)
        main.binding.tabHome.performClick()
        assertFalse(all.isHidden)
        assertTrue(main.binding.homeHeader.isShown && main.binding.tabAll.isSelected)
        // MainActivity.aiId must be set before the intimacy tab is tapped; the intimacy fragment
        // then fills in the ai name.
        waitFor { MainActivity.aiId != null }
        main.binding.tabIntimacy.performClick()
        val intimacy = main.supportFragmentManager.fragments.filterIsInstance<IntimacyRankingFragment>().single()
        waitFor { intimacy.binding.aiName.text.isNotEmpty() }
        assertTrue(all.isHidden && main.binding.tabIntimacy.isSelected)
    }

    @Test
    fun aRoleCardUnlocksByTheAdsAndOpensItsChat() {
        val main = home()
        val all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        val card = row(all.binding.recyclerView, 1)
        card.itemView.performClick()
        var dialog: UnlockDialog? = null
        waitFor { (ShadowDialog.getLatestDialog() as? UnlockDialog)?.also { dialog = it } != null }
        // Each look click is followed by a wait for one more ad_close, so the second click happens
        // only after the first ad has closed.
        repeat(2) {
            dialog!!.binding.look.performClick()
            waitFor { backend.adEvents.count { it.body["behaviorType"].asString == "ad_close" } == it + 1 }
        }
        var next: android.content.Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainChatActivity::class.java.name, next!!.component!!.className)
        // Exactly one AD unlock is recorded. Its resourceId is the aiAdConfigId handed to the chat
        // and the one in the backend's single click stat.
        val unlock = backend.unlock.unlocks.single()
        assertEquals(unlock.resourceId, next!!.getStringExtra("aiAdConfigId"))
        assertEquals("AD", unlock.method)
        assertEquals(unlock.resourceId, backend.home.clickStats.single().body["aiAdConfigId"].asString)
    }

    @Test
    fun theHaremButtonJoinsByItsUnlockAndOpensTheHarem() {
        val main = home()
        val all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        row(all.binding.recyclerView, 0).itemView.findViewById<View>(R.id.harem).performClick()
        shown<GlobalUnlockDialog>().findViewById<View>(R.id.payCoin).performClick()
        var next: android.content.Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(HaremGameListActivity::class.java.name, next!!.component!!.className)
        val user = backend.users.single()
        assertEquals(setOf(next!!.getIntExtra("aiId", 0)), user.harem)
        // Paying coins for the harem unlock leaves 40 coins and adds the started page's aiId to
        // the user's harem.
        assertEquals(40, user.coins)
    }

    private inline fun <reified T> shown(): T {
        var dialog: T? = null
        // getShownDialogs lists every dialog shown, so a dialog of T is found even when another
        // opened after it; the last one of T is taken.
        waitFor { ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull()?.also { dialog = it } != null }
        return dialog!!
    }

    @Test
    fun theFirstUnlockDialogCompletesAfterThreeAds() {
        // The splash runs until its fragment exists and AppDataManager holds ad data; home opens
        // only after that.
        val splash = launch(SplashAdsActivity::class.java)
        waitFor { splash.splashFragment != null && AppDataManager.getAdData() != null }
        home()
        val dialog = shown<FirstUnlockDialog>()
        // Each click must add one ai_ads_progress_update behaviour event before the next click.
        // After the third, the dialog is gone and FIRST_LOOK_ADS is stored as true.
        repeat(3) {
            dialog.binding.button.performClick()
            waitFor { backend.behaviorEvents.count { e -> e.body["triggerPoint"].asString == "ai_ads_progress_update" } == it + 1 }
        }
        assertFalse(dialog.isShowing)
        assertTrue(SpUtil.getBoolean(app, "FIRST_LOOK_ADS", false))
    }

    @Test
    fun closingAForcedUpdateLeavesHome() {
        // The forced update is published on the backend before home opens. Cancelling the update
        // dialog then finishes MainActivity.
        backend.home.publish(force = true)
        val main = home()
        val dialog = shown<UpdataDialog>()
        dialog.findViewById<View>(R.id.cancel).performClick()
        assertTrue(main.isFinishing)
    }
}
