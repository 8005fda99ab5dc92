/*
 * Tests the mine tab in MainActivity and the screens its entries open. `main` is lazy, so the
 * first use in a test logs in, starts ads and builds MainActivity up to resumed. `mine` selects
 * the tab and returns its fragment, and `started` takes the next intent MainActivity started. Some
 * tests build the started screen from that intent to follow it. Balances are checked against the
 * 100 coins a new user shows.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.melrano.count.ui.activity.BackpackActivity
import com.melrano.count.ui.activity.ChatRecordActivity
import com.melrano.count.ui.activity.CurrencyActivity
import com.melrano.count.ui.activity.CurrencyDetailsActivity
import com.melrano.count.ui.activity.FeedbackActivity
import com.melrano.count.ui.activity.InviteActivity
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.OrderListActivity
import com.melrano.count.ui.activity.PostActivity
import com.melrano.count.ui.activity.SettingActivity
import com.melrano.count.ui.activity.TaskActivity
import com.melrano.count.ui.activity.VideoActivity
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.ui.fragment.mine.MineFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The mine tab's profile, coins, invite-code bind and entries; the plain screens it opens. */
class MineTest : AppTestBase() {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own login and activity
     * controller.
     */
    private val main by lazy {
        logIn()
        app.initADSDK {}
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun mine(): MineFragment {
        // The fragment exists only after its tab is selected.
        main.get().binding.tabMine.performClick()
        return main.get().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /**
     * Each call removes the intent it returns, so consecutive calls see consecutive starts.
     */
    private fun started(): Intent = shadowOf(main.get()).nextStartedActivity

    @Test
    fun mineShowsTheBalanceAndAClaimedInviteTierRaisesIt() {
        val mine = mine()
        val user = backend.users.single()
        // The balance and `UID：` followed by the user's id load after the fragment appears, so
        // they are polled.
        waitFor { mine.binding.currencyCoin.text == "100" && mine.binding.userId.text == "UID：${user.id}" }
        friendBinds(backend.mine.inviteCode(user))
        mine.binding.mineInvite.performClick()
        // The invite screen is built from the intent mine started, so it gets the same extras.
        val invite = Robolectric.buildActivity(InviteActivity::class.java, started()).setup()
        // The first reward row's last text becomes the claim label once the friend's bind counts
        // toward a tier.
        waitFor { rowsOf(invite.get().binding.rvReward).firstOrNull()?.last() == "领取" }
        invite.get().binding.rvReward.getChildAt(0).findViewById<View>(R.id.claim).performClick()
        // The toast reports 50 coins gained.
        toast("领取成功，获得50心动币")
        // The invite screen is torn down, and main is paused and resumed so mine reloads the
        // balance: 100 + 50 = 150.
        invite.pause().stop().destroy()
        main.pause().resume()
        waitFor { mine.binding.currencyCoin.text == "150" }
    }

    @Test
    fun bindingAnInviteCodeRefusesTheUsersOwnAndShowsTheFriendsBound() {
        val mine = mine()
        val user = backend.users.single()
        // `friend()` adds a second user, which is the last one in `backend.users`.
        friend()
        val other = backend.users.last()
        // The code input is shown only while this user has no inviter bound.
        waitFor { mine.binding.inviteCodeLayout.visibility == View.VISIBLE }
        mine.binding.inviteCode.setText(backend.mine.inviteCode(user))
        mine.binding.inviteSubmit.performClick()
        // The user's own code is refused with a toast.
        toast("不能绑定自己的邀请码")
        mine.binding.inviteCode.setText(backend.mine.inviteCode(other))
        mine.binding.inviteSubmit.performClick()
        toast("绑定成功")
        // After a successful bind the input hides, and the backend records the friend as the
        // inviter.
        assertEquals(View.GONE, mine.binding.inviteCodeLayout.visibility)
        assertEquals(other.id, backend.mine.profile(user).inviter)
    }

    @Test
    fun aNicknameEditIsFreeOnceAndThenGoesThroughTheUnlock() {
        val mine = mine()
        val user = backend.users.single()
        // Opens the rename dialog, enters the name and confirms it.
        fun rename(name: String) {
            mine.binding.changeName.performClick()
            (ShadowDialog.getLatestDialog() as ChangeAppellationDialog).apply { nickname!!.setText(name); sure!!.performClick() }
        }
        rename("阿一")
        // The first rename goes through free.
        toast("修改成功")
        assertEquals("阿一", mine.binding.name.text)
        rename("阿二")
        // The second rename opens the unlock dialog instead of saving.
        waitFor { (ShadowDialog.getLatestDialog() as? GlobalUnlockDialog)?.isShowing == true }
        // Paying with coins saves the second name.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.payCoin).performClick()
        waitFor { mine.binding.name.text == "阿二" }
        // 100 − 70 = 30 coins paid, with a single unlock recorded with method `COIN`.
        assertEquals(70 to "COIN", user.coins to backend.unlock.unlocks.single().method)
        assertEquals("阿二", backend.mine.profile(user).nickname)
    }

    @Test
    fun aPickedAvatarGoesToTheStorageAndBecomesTheProfileAvatar() {
        val mine = mine()
        // A small file stands in for a picked image so its bytes can be compared after the upload.
        val picked = File(app.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        mine.binding.headImg.performClick()
        // The head image click starts a picker; the result for that intent hands the file's URI
        // back to MainActivity.
        shadowOf(main.get()).receiveResult(started(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        toast("修改成功")
        val url = backend.mine.profile(backend.users.single()).avatarUrl!!
        // The avatar URL's path after `/qiniu/` keys the stored upload, which holds exactly the
        // picked bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), backend.mine.uploads[url.substringAfter("/qiniu/")])
    }

    @Test
    fun everyEntryOpensItsScreen() {
        val b = mine().binding
        // Each pair is one entry view and the screen it must start; checking `started` after each
        // click matches one start per entry.
        listOf(b.mineTask to TaskActivity::class.java, b.mineInvite to InviteActivity::class.java, b.mineTeach to VideoActivity::class.java,
            b.mineBackpack to BackpackActivity::class.java, b.minePost to PostActivity::class.java, b.mineOrder to OrderListActivity::class.java,
            b.mineFeedback to FeedbackActivity::class.java, b.setting to SettingActivity::class.java, b.goCurrency to CurrencyActivity::class.java,
            b.currencyDetail to CurrencyDetailsActivity::class.java, b.vipLayout to VipNewActivity::class.java, b.messageLayout to ChatRecordActivity::class.java,
        ).forEach { (view, cls) ->
            view.performClick()
            // A click that starts nothing, or more than one screen, breaks this pairing.
            assertEquals(cls.name, started().component!!.className)
        }
        // After the entries were opened, the task dot is hidden.
        assertEquals(View.GONE, b.dotMineTask.visibility)
        b.mineRole.performClick()
        // The role entry starts nothing and selects the square tab instead.
        assertEquals(true, main.get().binding.tabSquare.isSelected)
        val setting = launch(SettingActivity::class.java)
        // SettingActivity is launched on its own to check its title and its back button.
        assertEquals("设置", setting.binding.title.text)
        setting.binding.back.performClick()
        assertEquals(true, setting.isFinishing)
    }
}
