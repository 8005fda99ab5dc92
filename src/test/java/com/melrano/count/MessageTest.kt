/*
 * Tests the message tab in MainActivity, the chat record screen and the roles' moments on
 * FriendActivity. `chatWith` logs in, starts ads and sends one message through the real chat
 * screen, leaving two stored messages. `row` forces a measure and layout so the RecyclerView binds
 * holders that can be read through the generated item bindings. `messageTab` switches MainActivity
 * to the message tab and waits for its first page. Each test reads rows, clicks through, and
 * checks the started intents, the dialogs, the toasts and `backend`'s state.
 */
package com.melrano.count

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import com.melrano.count.databinding.ItemLastMessageBinding
import com.melrano.count.databinding.ItemMomentBinding
import com.melrano.count.ui.activity.ChatRecordActivity
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.role.FriendActivity
import com.melrano.count.ui.dialog.FeedbackDialog
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.chat.TimerDialog
import com.melrano.count.ui.fragment.home.AllFragment
import com.melrano.count.ui.fragment.message.MessageFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The message tab, the chat records and the roles' moments. */
class MessageTest : AppTestBase() {

    /** Logs in with ads ready and chats once with [role] on its chat screen. */
    private fun chatWith(role: Int) {
        // Every test here that uses `chatWith` needs a logged-in user with ads ready; one test
        // calls `logIn` itself.
        logIn()
        app.initADSDK {}
        val chat = launch(MainChatActivity::class.java, Intent(app, MainChatActivity::class.java).putExtra("aiAdConfigId", "$role"))
        // The role details must be loaded before sending, or the message would go out before the
        // screen is ready.
        waitFor { chat.binding.title.text.isNotEmpty() }
        chat.binding.etInput.setText("你好")
        chat.binding.send.performClick()
        // Waiting for both stored messages and a re-enabled send button makes sure the reply
        // finished streaming before the screen closes.
        waitFor(30_000) { backend.users.single().messages.size == 2 && chat.binding.send.isEnabled }
        // The chat screen is finished so the screens opened afterwards are the ones under test.
        chat.finish()
    }

    /** The list's row at [position], laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        // `?: 0` covers a list whose adapter is not set yet.
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        // Holders are not laid out on their own here, so an exact 1080 by 4000 pixel pass binds
        // the rows that fit. A row laid out below that height has no holder and makes the `!!`
        // below throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** MainActivity on its message tab, once the tab's first page came. */
    private fun messageTab(): Pair<MainActivity, MessageFragment> {
        val main = launch(MainActivity::class.java)
        main.binding.tabMessage.performClick()
        // The fragment exists only after the tab click, and `single` fails if there are none or
        // several.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single()
        // Both conditions are needed: refreshing stops and the first result arrives, so the rows
        // read next come from the first page.
        waitFor { !tab.binding.refreshLayout.isRefreshing && tab.viewModel.messageListResult.value != null }
        return main to tab
    }

    @Test
    fun theMessageTabListsAChatWithItsLastMessageAndOpensIt() {
        chatWith(1)
        val (main, tab) = messageTab()
        val item = ItemLastMessageBinding.bind(row(tab.binding.recyclerView, 0))
        assertEquals("林清雪", item.name.text)
        // The row shows the content of the last stored message, which is the role's reply.
        assertEquals(backend.users.single().messages.last().content, item.content.text)
        // After a chat, the moments red dot shows and the empty layout is hidden.
        assertTrue(tab.binding.momentRedPoint.isShown && !tab.binding.emptyLayout.isShown)
        item.root.performClick()
        // `nextStartedActivity` removes the intent it returns, so each later check sees only the
        // next start.
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(MainChatActivity::class.java.name, chat.component!!.className)
        assertEquals("1", chat.getStringExtra("aiAdConfigId"))
        tab.binding.moment.performClick()
        assertEquals(FriendActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Boost plays an ad; its result dialog shows and the row rebinds with 1 + 5 = 6 intimacy.
        item.boost.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AginUnlockDialog)?.isShowing == true }
        // The row is read again through `row` because its holder changes when the data updates.
        waitFor { ItemLastMessageBinding.bind(row(tab.binding.recyclerView, 0)).intimacy.text == "亲密度 6" }
    }

    @Test
    fun withNoChatsTheMessageTabSendsToHome() {
        logIn()
        val (main, tab) = messageTab()
        // With no chats the empty layout shows.
        assertTrue(tab.binding.emptyLayout.isShown)
        // The find-chat button switches to the home tab, hiding this fragment and showing
        // AllFragment.
        tab.binding.btnFindChat.performClick()
        assertTrue(main.binding.tabHome.isSelected && tab.isHidden)
        assertFalse(main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single().isHidden)
    }

    @Test
    fun aChattedRolesMomentsShowOnceAnAdUnlocksThem() {
        chatWith(1)
        val friend = launch(FriendActivity::class.java)
        // `var`, because the row is read again after the unlock replaces its holder.
        var item = ItemMomentBinding.bind(row(friend.binding.recyclerView, 0))
        assertEquals("林清雪", item.name.text)
        // Before unlocking, only the unlock label shows and the content is hidden.
        assertTrue(item.unlock.isShown && !item.content.isShown)
        assertEquals("2条朋友圈，看视频解锁", item.unlock.text)
        item.unlock.performClick()
        // The content shows after the ad; the row is read again each poll because its holder
        // changes.
        waitFor { ItemMomentBinding.bind(row(friend.binding.recyclerView, 0)).content.isShown }
        item = ItemMomentBinding.bind(row(friend.binding.recyclerView, 0))
        assertFalse(item.unlock.isShown)
        // The unlocked text belongs to role 1's moments.
        assertTrue(item.content.text.toString(), "小星星" in item.content.text && "肖邦" in item.content.text)
    }

    @Test
    fun chatRecordsBoostIntimacyByAnAdTakeFeedbackAndOpenTheChat() {
        chatWith(2)
        val records = launch(ChatRecordActivity::class.java)
        var item = ItemLastMessageBinding.bind(row(records.binding.recyclerView, 0))
        assertEquals("苏晚晴", item.name.text)
        assertEquals(backend.users.single().messages.last().content, item.content.text)
        // One exchange gives intimacy 1.
        assertEquals("亲密度 1", item.intimacy.text)
        item.boost.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AginUnlockDialog)?.isShowing == true }
        // The boost dialog reports the 5 intimacy it added.
        assertEquals("获得5亲密度，关系又进了一步", (ShadowDialog.getLatestDialog() as AginUnlockDialog).content!!.text)
        // 1 + 5 = 6, and the backend holds the same value for role 2.
        waitFor { ItemLastMessageBinding.bind(row(records.binding.recyclerView, 0)).intimacy.text == "亲密度 6" }
        assertEquals(6, backend.users.single().intimacy[2])
        // The dialog's `sure` adds 5 more, 6 + 5 = 11.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        waitFor { ItemLastMessageBinding.bind(row(records.binding.recyclerView, 0)).intimacy.text == "亲密度 11" }
        assertEquals(11, backend.users.single().intimacy[2])
        // The dialog is dismissed by hand so the feedback dialog below becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss()

        records.binding.btnFeedback.performClick()
        val feedback = ShadowDialog.getLatestDialog() as FeedbackDialog
        feedback.binding.people.setText("林清雪")
        // A scene of only a space is refused like an empty one, with a toast asking for a scene.
        feedback.binding.scene.setText(" ")
        feedback.binding.sure.performClick()
        assertEquals("请输入您想要的场景", ShadowToast.getTextOfLatestToast())
        feedback.binding.scene.setText("雨夜")
        feedback.binding.hallOfFame.setText("李白")
        feedback.binding.sure.performClick()
        // The success toast comes after the backend answers, so it is polled.
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        // The people field is sent to the backend under the key `aiTask`.
        assertEquals("林清雪", backend.feedback.single().body["aiTask"].asString)

        item = ItemLastMessageBinding.bind(row(records.binding.recyclerView, 0))
        item.root.performClick()
        // Opening the row starts the chat with role 2's id as a string extra.
        val next = shadowOf(records).nextStartedActivity
        assertEquals(MainChatActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("aiAdConfigId"))
    }

    @Test
    fun theTimerDialogComesAfterAMinuteWithoutInteractionAndItsAdAddsIntimacy() {
        chatWith(3)
        val records = launch(ChatRecordActivity::class.java)
        // Loading the first row means the list is filled before the clock moves.
        row(records.binding.recyclerView, 0)
        // 59 seconds without touching the screen is not yet enough for the timer dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertNull(ShadowDialog.getLatestDialog() as? TimerDialog)
        // The 60th second brings the timer dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val timer = ShadowDialog.getLatestDialog() as TimerDialog
        assertTrue(timer.isShowing)
        timer.binding.look.performClick()
        // Watching the ad closes the dialog and adds 5 to the 1 from the exchange with role 3,
        // giving 6.
        waitFor { !timer.isShowing && backend.users.single().intimacy[3] == 6 }
    }
}
