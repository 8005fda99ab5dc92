/*
 * Covers three features that grant rewards: the role center's intimacy ad, an adventure stage that
 * is set off with a chosen role, counts down and is then claimed, and the lucky wheel. Each test
 * checks the screen and then the backend user's intimacy or coin count.
 */
package com.melrano.count

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.databinding.ItemTaskBinding
import com.melrano.count.ui.activity.AdventureActivity
import com.melrano.count.ui.activity.LuckyWheelActivity
import com.melrano.count.ui.activity.TaskActivity
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.dialog.AdventrueAddRoleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The role center, the adventure and the lucky wheel. */
class RoleTest : AppTestBase() {

    @Test
    fun theIntimacyTabsAdRaisesTheRolesIntimacyAndShowsIt() {
        logIn()
        app.initADSDK {}
        // Tab position 1 opens the tab whose ad button is pressed below, for role 1.
        val role = launch(RoleCenterActivity::class.java, Intent(app, RoleCenterActivity::class.java)
            .putExtra("aiAdConfigId", "1").putExtra("extra_tab_position", 1))
        waitFor { role.binding.intimacy.text == "亲密度 0" }
        role.findViewById<View>(R.id.lookAds).performClick()
        // One ad raises role 1's intimacy from 0 to 5, both on screen and in the backend.
        waitFor { role.binding.intimacy.text == "亲密度 5" }
        assertEquals(5, backend.users.single().intimacy[1])
    }

    @Test
    fun anAdventureStageSetOffWithARoleCountsDownAndPaysOnceClaimable() {
        logIn()
        val user = backend.users.single()
        // An intimacy of 60 on role 2 makes it the only role offered, shown at level 2.
        user.intimacy[2] = 60
        val task = launch(TaskActivity::class.java)
        task.binding.adventure.performClick()
        val adventure = launch(AdventureActivity::class.java, shadowOf(task).nextStartedActivity)
        // Binds the first stage row again on every call, so each check reads the row as it
        // currently is.
        val stage = { ItemTaskBinding.bind(adventure.binding.stageList.getChildAt(0)) }
        waitFor { adventure.binding.stageList.childCount == 3 }
        assertEquals("林间小径", stage().title.text)
        stage().action.performClick()

        val dialog = ShadowDialog.getLatestDialog() as AdventrueAddRoleDialog
        val roles = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { roles.adapter?.itemCount == 1 }
        // The dialog's list is laid out by hand so that row 0 has a view holder.
        roles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        roles.layout(0, 0, 1080, 1000)
        val row = roles.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("亲密度：LV.2", row.findViewById<android.widget.TextView>(R.id.extra).text)
        row.performClick()
        dialog.findViewById<View>(R.id.btnConfirm).performClick()

        // Confirming the role starts the stage. Its button switches to the speed-up video, and the
        // countdown shows at most three seconds.
        waitFor { stage().action.text == "看视频加速" }
        assertTrue(adventure.binding.tvCountdown.text.toString(), adventure.binding.tvCountdown.isShown &&
            adventure.binding.tvCountdown.text.matches(Regex("00:00:0[0-3]")))
        // The balance is read before the claim so that the claim's reward can be checked.
        val coins = user.coins
        // The status asked for when the countdown ends must land before the claim, or it could redraw over the claim's.
        waitFor(20_000) { adventure.viewModel.adventureStatusResult.value?.stages?.first()?.status == "CLAIMABLE" }
        assertEquals("领取", stage().action.text)
        stage().action.performClick()
        waitFor { stage().action.text == "已领取" }
        // Claiming the stage adds exactly 20 coins.
        assertEquals(coins + 20, user.coins)
    }

    @Test
    fun theWheelGivesAPrizeFromTheSeededList() {
        logIn()
        app.initADSDK {}
        val user = backend.users.single()
        val task = launch(TaskActivity::class.java)
        task.binding.luckyWheel.performClick()
        val wheel = launch(LuckyWheelActivity::class.java, shadowOf(task).nextStartedActivity)
        // The grid shows six prize cells, and three spins are left today.
        waitFor { wheel.binding.prizeGrid.childCount == 6 }
        assertEquals("今日还可抽3次", wheel.binding.leftCount.text)
        val coins = user.coins
        wheel.binding.spin.performClick()
        waitFor { wheel.binding.result.text.isNotEmpty() }

        // The result text is the win prefix followed by the prize title.
        val won = wheel.binding.result.text.removePrefix("恭喜获得").toString()
        assertTrue(won, won in listOf("5心动币", "10心动币", "20心动币", "50心动币", "100心动币", "谢谢参与"))
        // A coin prize adds its number. The no-prize title has no number, so it adds 0.
        assertEquals(coins + (won.removeSuffix("心动币").toIntOrNull() ?: 0), user.coins)
        // A spin uses up one of the three daily draws.
        assertEquals("今日还可抽2次", wheel.binding.leftCount.text)
        val cells = (0 until 6).map { wheel.binding.prizeGrid.getChildAt(it) }
        // Exactly one cell is selected, and its title is the prize that was won.
        assertEquals(listOf(won), cells.filter { it.isSelected }.map { it.findViewById<android.widget.TextView>(R.id.prizeTitle).text.toString() })
    }
}
