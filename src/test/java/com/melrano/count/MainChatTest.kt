/*
 * Exercises the chat with one role through MainChatActivity's bindings, and checks the views
 * against what `backend` recorded. `open` passes the role id as the string extra "aiAdConfigId"
 * and waits for the title and the loaded history. `send` only types and clicks, while `chat` also
 * waits for the whole reply to stream in. `dialog` waits for a given dialog type to be the latest
 * one shown. Every test calls `logIn()` first, so `backend.users.single()` is that user. Tests
 * that expect ads also call `app.initADSDK` before opening the screen.
 */
package com.melrano.count

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.TaskActivity
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.adapter.chat.MainChatAdapter
import com.melrano.count.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.ui.dialog.ChatUnlockDialog
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.ui.dialog.chat.LoveRecordCardDialog
import com.melrano.count.ui.dialog.chat.RetainDialog
import com.melrano.count.ui.dialog.chat.TimerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The chat with one role, through MainChatActivity's own views. */
class MainChatTest : AppTestBase() {

    /** Opens the chat once its details and history are in: history that came later would replace what was sent. */
    private fun open(role: Int): MainChatActivity = launch(
        MainChatActivity::class.java, Intent(app, MainChatActivity::class.java).putExtra("aiAdConfigId", "$role")
    ).also { a -> waitFor { a.binding.title.text.isNotEmpty() && a.viewModel.historyResult.value != null } }

    /**
     * Types and clicks without waiting, for sends that are expected to open a dialog instead of
     * producing a reply.
     */
    private fun MainChatActivity.send(text: String) {
        binding.etInput.setText(text)
        binding.send.performClick()
    }

    /**
     * Only positions that currently have a bound holder work here; a null holder makes the cast
     * throw.
     */
    private fun MainChatActivity.item(position: Int) =
        (binding.recyclerView.findViewHolderForAdapterPosition(position) as MainChatAdapter.Holder).binding

    /** Waits until a [T] is the dialog showing on top. */
    private inline fun <reified T : Dialog> dialog(): T {
        // The safe cast keeps waiting while an older dialog of another type is still the latest,
        // instead of failing on the first poll.
        waitFor(30_000) { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as T
    }

    /**
     * The id must exist in the dialog's layout, or the null view makes the click throw.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun MainChatActivity.count() = binding.recyclerView.adapter!!.itemCount

    /** Sends [text] and waits for the whole reply; returns the reply's texts as they streamed in. */
    private fun MainChatActivity.chat(text: String): List<String> {
        // Taken before sending so the wait below can expect exactly two new items, the user's
        // bubble and the reply.
        val start = count()
        val seen = ArrayList<String>()
        // A new observer and list are added on each call, with the activity as lifecycle owner.
        // LiveData hands an already-set value to a new active observer at once, which is why the
        // list is cleared right after.
        viewModel.replyText.observe(this) { seen += it }
        // Drops the previous reply's text that the observer received on registration, so `seen`
        // holds only this reply's snapshots.
        seen.clear()
        send(text)
        // The send button is disabled while a reply streams, so its return together with two new
        // items marks the end of the reply.
        waitFor(30_000) { binding.send.isEnabled && count() == start + 2 }
        return seen
    }

    @Test
    fun sendingShowsMyBubbleThenTheReplyAsItStreams() {
        logIn()
        val activity = open(1)
        // Role 1's title is loaded from the role details that `open` waited for.
        assertEquals("林清雪", activity.binding.title.text)
        val seen = activity.chat("会弹琴吗")
        assertEquals("会弹琴吗", activity.item(0).tvContent.text)
        // Position 0 is the user's bubble (`mine` shown, `youLayout` hidden) and position 1 is the
        // role's reply.
        assertTrue(activity.item(0).mine.isVisible && !activity.item(0).youLayout.isVisible && activity.item(1).youLayout.isVisible)
        // The input is cleared once the message is sent.
        assertEquals("", activity.binding.etInput.text.toString())
        val reply = activity.item(1).markdownText.text.toString()
        // The reply echoes the sent text, the role's name and a phrase from the role's profile,
        // which ties it to both this message and role 1.
        assertTrue(reply, "会弹琴吗" in reply && "林清雪" in reply && "温柔的钢琴老师" in reply)
        // Streaming means more than two snapshots, each one extending the one before, with the
        // last equal to the final bubble text; a reply delivered in one piece would fail this.
        assertTrue("streamed in pieces: $seen", seen.size > 2 && seen.zipWithNext().all { (a, b) -> b.startsWith(a) } && seen.last() == reply)
        // The backend stored exactly two messages in order: the user's text first, then the reply
        // with the same text as the bubble.
        assertEquals(listOf(true to "会弹琴吗", false to reply), backend.users.single().messages.map { it.fromUser to it.content })
    }

    @Test
    fun historyComesBackOnReopening() {
        logIn()
        // Finishing after one full exchange leaves two stored messages for role 2.
        open(2).apply { chat("推荐一本书") }.finish()
        val again = open(2)
        // The reopened screen shows only the loaded history, so its count must reach 2 without
        // sending anything.
        waitFor { again.count() == 2 }
        assertEquals("推荐一本书", again.item(0).tvContent.text)
        assertTrue(again.item(1).markdownText.text.startsWith("你说“推荐一本书”，苏晚晴"))
    }

    /**
     * Three sends are free. The fourth opens the unlock dialog, and only an unlock lets it
     * through.
     */
    @Test
    fun pastTheFreeCountTheUnlockDialogOpensAndAnAdLetsTheNextMessageThrough() {
        logIn()
        app.initADSDK {}
        val activity = open(3)
        // Each free exchange adds two items, so three of them give 6.
        repeat(3) { activity.chat("第${it + 1}句") }
        // The fourth message is over the free count, so the unlock dialog opens instead of a
        // reply.
        activity.send("还想聊")
        dialog<ChatUnlockDialog>().click(R.id.close)
        // Closing the unlock dialog leads to the arrears notice; closing that too leaves the chat
        // as it was.
        dialog<ArrearsNoticeDialog>().click(R.id.close)
        // The refused message added no bubble, and its text stays in the input for a retry.
        assertEquals(6, activity.count())
        assertEquals("还想聊", activity.binding.etInput.text.toString())

        // Clicking send again reuses the text still in the input, which brings the unlock dialog
        // back.
        activity.binding.send.performClick()
        dialog<ChatUnlockDialog>().click(R.id.button1)
        waitFor { backend.unlock.unlockDetails.isNotEmpty() }
        // The unlock is recorded with the scene that continuing the chat uses.
        assertEquals("continue_chat", backend.unlock.unlockDetails.single().body["unlockScene"].asString)
        // After the unlock the same text goes through as an ordinary exchange, giving 8 items and
        // 8 stored messages.
        activity.chat("还想聊")
        assertEquals(8, activity.count())
        assertEquals(8, backend.users.single().messages.size)
    }

    @Test
    fun changingTheModelSavesItAndTheRoleAnswersInIt() {
        logIn()
        val activity = open(4)
        activity.binding.changeModel.performClick()
        // `model2` needs a confirm in a `TipDialog3` before anything changes.
        dialog<ChangeModelDialog>().click(R.id.model2)
        dialog<TipDialog3>().click(R.id.tv_sure)
        // The button label changes only after the backend confirms the switch.
        waitFor { activity.binding.changeModel.text == "恋人模式" }
        // The chosen mode is saved for this user and role 4 as mode 2.
        assertEquals(2, backend.chat.chatMode(backend.users.single(), 4))
        assertFalse(activity.changeModelDialog!!.isShowing)
        // The user starts with 100 coins, so 50 left means the switch cost 50.
        assertEquals(50, backend.users.single().coins)
        assertTrue(activity.chat("在忙吗").isNotEmpty())
        // The ending checked here shows that the new reply follows the chosen mode.
        assertTrue(activity.item(1).markdownText.text.endsWith("有你陪着真好。"))
    }

    @Test
    fun aLockedModelLeadsToTheVipPageOrWithTooFewCoinsToTasks() {
        logIn()
        val activity = open(4)
        activity.binding.changeModel.performClick()
        // `model3` is locked for this user, so confirming starts VipNewActivity.
        dialog<ChangeModelDialog>().click(R.id.model3)
        dialog<TipDialog3>().click(R.id.tv_sure)
        assertEquals(VipNewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Taking 80 of the 100 coins leaves 20, below the 50 that `model2` costs in the test
        // above.
        backend.debit(backend.users.single(), 80, "test")
        // The model dialog is still open after the VIP start, so the cheaper model is picked from
        // it directly.
        activity.changeModelDialog!!.click(R.id.model2)
        dialog<TipDialog3>().click(R.id.tv_sure)
        // With too few coins the tip dialog's text changes to the shortage message instead of
        // switching.
        waitFor { (ShadowDialog.getLatestDialog() as TipDialog3).tvContent?.text == "心动币不足，做任务可以赚心动币" }
        // Confirming the shortage tip sends the user to the task screen.
        ShadowDialog.getLatestDialog().click(R.id.tv_sure)
        assertEquals(TaskActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The mode stayed at 1 because neither attempt succeeded.
        assertEquals(1, backend.chat.chatMode(backend.users.single(), 4))
    }

    @Test
    fun theLoveRecordIsGeneratedFromTheChatAfterItsAd() {
        logIn()
        app.initADSDK {}
        val activity = open(5)
        // One exchange gives the record its content: two messages and intimacy 1.
        activity.chat("晚上打球吗")
        activity.binding.loveRecord.performClick()
        // The confirm in the tip dialog plays the ad, which must come before the card opens.
        dialog<TipDialog3>().click(R.id.tv_sure)
        val card = dialog<LoveRecordCardDialog>()
        assertEquals("江屿与你的恋爱记录", card.findViewById<TextView>(R.id.title).text)
        // The summary counts the two stored messages and the intimacy of 1 reached after one
        // exchange.
        assertEquals("相识1天，聊了2句，亲密度1", card.findViewById<TextView>(R.id.summary).text)
        // Each child of `indexes` is one row, read as a label and percent pair.
        val rows = card.findViewById<LinearLayout>(R.id.indexes).children.map {
            it.findViewById<TextView>(R.id.labelText).text.toString() to it.findViewById<TextView>(R.id.percentText).text.toString()
        }.toList()
        assertEquals(listOf("甜蜜指数" to "12%", "默契指数" to "25%", "陪伴指数" to "12%"), rows)
    }

    @Test
    fun aTransferIsPaidAndAnsweredButOneBeyondTheCoinsIsRefusedAndItsDialogClosesWithAnInterstitial() {
        logIn()
        val activity = open(6)
        // Opens the transfer dialog, fills in an amount and a remark, and confirms; it does not
        // wait for the result.
        fun transfer(amount: String) {
            activity.binding.transfer.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<TextView>(R.id.amount).text = amount
            dialog.findViewById<TextView>(R.id.remark).text = "请你喝咖啡"
            dialog.click(R.id.sure)
        }
        transfer("30")
        // A paid transfer of 30 takes 100 coins down to 70 and adds the transfer bubble and a
        // reply.
        waitFor { activity.count() == 2 && backend.users.single().coins == 70 }
        assertEquals("30金币", activity.item(0).transferAmount.text)
        // The reply names the amount and the remark, so it answers this transfer.
        assertTrue(activity.item(1).markdownText.text.startsWith("收到你的30心动币和“请你喝咖啡”"))

        // Ads are started only now, so the first transfer above ran without them.
        app.initADSDK {}
        // 500 is more than the 70 left, so the insufficient-amount dialog opens instead of a
        // payment.
        transfer("500")
        dialog<InsufficientAmountDialog>().click(R.id.close)
        // Closing that dialog shows an interstitial, recorded as an `ad_show` event with the
        // trigger point for closing an AI dialog.
        waitFor { backend.adEvents.any { it.body["triggerPoint"].asString == AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value &&
            it.body["behaviorType"].asString == "ad_show" } }
        transfer("500")
        // The dialog's other button leads to buying currency.
        dialog<InsufficientAmountDialog>().click(R.id.button)
        dialog<PurchaseCurrencyDialog>()
        // The refused transfers changed nothing: still two items, 70 coins and two stored
        // messages.
        assertEquals(2, activity.count())
        assertEquals(70, backend.users.single().coins)
        assertEquals(2, backend.users.single().messages.size)
    }

    @Test
    fun onTheRankingPathTheRoleUsesTheCallNameAndLeavingAsksToStayUntilAnAdRaisedIntimacy() {
        logIn()
        app.initADSDK {}
        val activity = open(1)
        activity.binding.callName.performClick()
        dialog<ChangeAppellationDialog>().apply {
            findViewById<EditText>(R.id.nickname).setText("小太阳")
            click(R.id.sure)
        }
        // The new call name is saved for role 1 on the backend before any chat uses it.
        waitFor { backend.chat.callName(backend.users.single(), 1) == "小太阳" }
        activity.chat("早安")
        // Role 1's reply starts with the call name.
        assertTrue(activity.item(1).markdownText.text.startsWith("小太阳，你说“早安”"))

        activity.binding.back.performClick()
        // Back opens the retain dialog instead of leaving.
        val retain = dialog<RetainDialog>()
        assertFalse(activity.isFinishing)
        retain.click(R.id.lookAds)
        // Watching the ad closes the dialog and adds 5 intimacy to the 1 from the exchange, giving
        // 6.
        waitFor { !retain.isShowing && activity.binding.intimacy.text == "♥6" }
        assertEquals(6, backend.users.single().intimacy[1])
        // A second back press, after the retain dialog was used, finishes the screen.
        activity.binding.back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMinuteWithoutATouchBringsTheTimerDialogWhoseAdRaisesIntimacy() {
        logIn()
        app.initADSDK {}
        val activity = open(6)
        // The idle timer runs on the main looper, so moving its clock 59 seconds stays one second
        // short of the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(ShadowDialog.getLatestDialog() is TimerDialog)
        // The one extra second completes the minute with no touch, and the timer dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val timer = dialog<TimerDialog>()
        timer.click(R.id.look)
        // No message was sent here, so the ad's 5 intimacy alone gives 5.
        waitFor { !timer.isShowing && activity.binding.intimacy.text == "♥5" }
    }
}
