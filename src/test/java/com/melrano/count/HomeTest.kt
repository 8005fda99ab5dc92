package com.melrano.count

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.dialog.home.UnlockDialog
import com.melrano.count.ui.fragment.home.AllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J16-J18: the home screen's tabs, its role list and its banners. */
class HomeTest : AppTestBase() {

    private fun home(): MainActivity {
        logIn()
        app.initADSDK {}
        return launch(MainActivity::class.java)
    }

    /** The list's row at [position], laid out. */
    private fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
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
        assertFalse(main.binding.homeHeader.isShown)
        assertTrue(main.binding.tabMessage.isSelected && !main.binding.tabHome.isSelected)
        main.switchToCreateFragment()
        assertTrue(main.binding.tabSquare.isSelected && !main.binding.tabMessage.isSelected)
        main.binding.tabHome.performClick()
        assertFalse(all.isHidden)
        assertTrue(main.binding.homeHeader.isShown && main.binding.tabAll.isSelected)
    }

    @Test
    fun aRoleCardUnlocksByTheAdsAndOpensItsChat() {
        val main = home()
        val all = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        val card = row(all.binding.recyclerView, 1)
        card.itemView.performClick()
        var dialog: UnlockDialog? = null
        waitFor { (ShadowDialog.getLatestDialog() as? UnlockDialog)?.also { dialog = it } != null }
        repeat(2) {
            dialog!!.binding.look.performClick()
            waitFor { backend.adEvents.count { it.body["behaviorType"].asString == "ad_close" } == it + 1 }
        }
        var next: android.content.Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainChatActivity::class.java.name, next!!.component!!.className)
        val unlock = backend.unlock.unlocks.single()
        assertEquals(unlock.resourceId, next!!.getStringExtra("aiAdConfigId"))
        assertEquals("AD", unlock.method)
        assertEquals(unlock.resourceId, backend.home.clickStats.single().body["aiAdConfigId"].asString)
    }
}
