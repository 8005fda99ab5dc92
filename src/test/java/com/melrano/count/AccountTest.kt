/*
 * Drives account screens end to end under Robolectric against StubBackend. Each test checks both
 * what a screen shows and the coins, orders, profile or feedback that the backend records. The
 * top-level helpers read views as lists of texts and wait for toasts. Other helpers let a second
 * user log in and bind an invite code by posting straight to the backend over HTTP. Each test logs
 * in through user(), seeds backend state, launches an activity, clicks rows, and then waits until
 * the screen and the backend agree.
 */
package com.melrano.count

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.stub.StubBackend
import com.melrano.count.ui.activity.BackpackActivity
import com.melrano.count.ui.activity.FeedbackActivity
import com.melrano.count.ui.activity.InviteActivity
import com.melrano.count.ui.activity.OrderListActivity
import com.melrano.count.ui.activity.TaskActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Collects the text of every TextView under view, depth first in child order, so a row reads in
 * layout order; any other kind of view adds nothing.
 */
fun textsOf(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> view.children.flatMap { textsOf(it) }.toList()
    else -> emptyList()
}

/**
 * Returns one list of texts per attached child of the list, so only the rows currently laid out
 * are counted.
 */
fun rowsOf(list: RecyclerView) = list.children.map { textsOf(it) }.toList()

/**
 * Waits until the most recent toast has exactly this text.
 */
fun AppTestBase.toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

/** A call to the stand-in backend made off the app, as another device would; returns the answer's text. */
fun AppTestBase.post(path: String, json: String, token: String = ""): String = OkHttpClient().newCall(
    Request.Builder().url(app.getString(R.string.base_url) + path).header("token", token)
        .post(json.toRequestBody("application/json".toMediaType())).build()
).execute().use { it.body!!.string() }

/** Another user, logged in with its own box id; returns its token. */
fun AppTestBase.friend(): String = Regex("\"token\":\"([^\"]+)\"").find(post("user/login", "{\"boxId\":\"friend\"}"))!!.groupValues[1]

/** Another user binds [code] as its inviter's. */
fun AppTestBase.friendBinds(code: String) =
    assertTrue(post("v5/invite/bind", "{\"inviteCode\":\"$code\"}", friend()).contains("\"code\":200"))

/** Orders, backpack, invite, tasks and feedback against the stand-in's state. */
class AccountTest : AppTestBase() {

    // Logs in, starts the ad SDK with an empty callback, and returns the backend's one user;
    // single() fails the test if there is none or more than one.
    private fun user(): StubBackend.User {
        logIn()
        app.initADSDK {}
        return backend.users.single()
    }

    @Test
    fun aClaimedInviteTierCreditsItsCoinsOnce() {
        val user = user()
        friendBinds(backend.mine.inviteCode(user))
        val invite = launch(InviteActivity::class.java)
        // The tiers, the invite count of 1 from friendBinds and the code load separately, so all
        // three are awaited together.
        waitFor { rowsOf(invite.binding.rvReward).size == 3 && invite.binding.inviteCount.text == "1" && invite.binding.inviteCode.text.isNotEmpty() }
        assertEquals("邀请码：${backend.mine.inviteCode(user)}", invite.binding.inviteCode.text)
        assertEquals(listOf("50心动币", "邀请 1/1 人", "领取"), rowsOf(invite.binding.rvReward)[0])
        // The second tier is clicked before the first. The balance checked below shows it paid
        // nothing, because 100 + 50 = 150 covers only the first tier.
        invite.binding.rvReward.getChildAt(1).findViewById<View>(R.id.claim).performClick()
        invite.binding.rvReward.getChildAt(0).findViewById<View>(R.id.claim).performClick()
        toast("领取成功，获得50心动币")
        waitFor { rowsOf(invite.binding.rvReward)[0][2] == "已领取" }
        // The user starts with 100 coins, and one 50-coin tier gives 150; any extra payout would
        // show here.
        assertEquals(150, user.coins)
        // The page shows 50 while the balance is 150, so this field holds the coins earned from
        // invites, not the balance.
        assertEquals("50", invite.binding.coinCount.text)
    }

    @Test
    fun anAdTaskCreditsItsCoinsAndTheReferralTaskPaysForTheInvitedFriend() {
        val user = user()
        val tasks = launch(TaskActivity::class.java)
        // Two rows: the ad task at row 0 and the referral task at row 1.
        waitFor { rowsOf(tasks.binding.recyclerView).size == 2 }
        tasks.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.action).performClick()
        // One ad adds 10 to the starting 100, giving 110, and the row counts 1 of 5.
        waitFor { user.coins == 110 && rowsOf(tasks.binding.recyclerView)[0][1] == "每次 +10 心动币（1/5）" }

        friendBinds(backend.mine.inviteCode(user))
        // Reloads the task list so the friend's new binding shows as a pending referral.
        tasks.viewModel.taskList()
        waitFor { rowsOf(tasks.binding.recyclerView)[1][1] == "每位好友 +30 心动币，待领取 1" }
        val referral = tasks.binding.recyclerView.getChildAt(1).findViewById<View>(R.id.action)
        referral.performClick()
        // The first click only counts one ad, so coins stay at 110. The second click pays the 30,
        // giving 140, and the pending count drops to 0.
        toast("再看1个广告即可领取")
        assertEquals(110, user.coins)
        referral.performClick()
        waitFor { user.coins == 140 && rowsOf(tasks.binding.recyclerView)[1][1] == "每位好友 +30 心动币，待领取 0" }
    }

    @Test
    fun aFrameIsRefusedOnShortCoinsAndOnceBoughtIsWorn() {
        val user = user()
        // Takes 1 coin, so the balance of 99 is one short of the 100-coin frame in row 1.
        backend.debit(user, 1, "test")
        val pack = launch(BackpackActivity::class.java)
        waitFor { pack.binding.recyclerView.adapter!!.itemCount == 5 }
        pack.binding.recyclerView.getChildAt(1).performClick()
        assertEquals("100心动币" to "购买", pack.binding.tvDetailPrice.text.toString() to pack.binding.tvEquip.text.toString())
        pack.binding.btnEquip.performClick()
        toast("心动币不足")
        assertEquals(99, user.coins)

        // Restores the balance to exactly 100, the price, so the purchase leaves 0.
        backend.credit(user, 1, "test")
        pack.binding.btnEquip.performClick()
        waitFor { pack.binding.tvEquip.text == "装扮" }
        assertEquals(0, user.coins)
        // A second press on the bought frame wears it, and the profile then records frame 2 as
        // equipped.
        pack.binding.btnEquip.performClick()
        waitFor { pack.binding.tvEquip.text == "取消装扮" }
        assertEquals(2L, backend.mine.profile(user).equippedFrame)
    }

    @Test
    fun feedbackRefusesAnEmptyFieldAndSubmitsAFullForm() {
        user()
        val page = launch(FeedbackActivity::class.java)
        // Only the first field is filled, so the scene check fails with its toast before anything
        // is sent.
        page.binding.people.setText("侦探")
        page.binding.sure.performClick()
        assertEquals("请输入您想要的场景", ShadowToast.getTextOfLatestToast())
        page.binding.scene.setText("雨夜")
        page.binding.halloffame.setText("李白")
        page.binding.sure.performClick()
        waitFor { page.isFinishing }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
        // The three form fields reach the backend as aiTask, interactiveScene and chatCelebrity.
        assertEquals("侦探|雨夜|李白", backend.feedback.single().body.let { "${it["aiTask"].asString}|${it["interactiveScene"].asString}|${it["chatCelebrity"].asString}" })
    }

    @Test
    fun theOrderListPagesTheUsersMemberOrders() {
        val user = user()
        // Seeds 25 member orders, of which only ord-24 is paid, plus one coin order that must not
        // appear; the first page holds 20.
        repeat(25) { user.orders += StubBackend.Order("ord-$it", "V5_MEMBER", 2, "30.00", "月度会员").apply { paid = it == 24 } }
        user.orders += StubBackend.Order("coin", "V5_COIN", 1, "6.00", "60心动币")
        val page = launch(OrderListActivity::class.java)
        waitFor { page.binding.recyclerView.adapter!!.itemCount == 20 }
        // ord-24 was added last and is shown first.
        assertEquals(listOf("月度会员", "¥30.00", "ord-24"), rowsOf(page.binding.recyclerView)[0].take(3))
        assertEquals("已支付", rowsOf(page.binding.recyclerView)[0][4])
        page.binding.refreshLayout.autoLoadMore()
        // The second page brings the remaining 5, for 25 in all, and the refresh layout must
        // settle back to idle.
        waitFor { page.binding.recyclerView.adapter!!.itemCount == 25 && page.binding.refreshLayout.state == RefreshState.None }
        assertTrue("No More Data" in textsOf(page.binding.classicsFooter))
        assertFalse(page.binding.emptyLayout.visibility == View.VISIBLE)
    }
}
