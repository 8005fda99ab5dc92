/*
 * Drives the chat page's persona, bubble and identity tools end to end against the backend. Each
 * test logs in, opens MainChatActivity for a role id, clicks a tool and launches the page that
 * click asked for. It then edits the page and checks what the backend stored and what the chat or
 * a reopened page shows. The open helper peeks at the started intent, launches it and then pops
 * it, so the chat can later be given a result for that request through receiveResult. Replies and
 * saves go through the backend, so each step after a click waits with waitFor.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import com.melrano.count.config.AppDataManager
import com.melrano.count.ui.activity.chat.ChatBubbleSettingActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.chat.PersonaSettingActivity
import com.melrano.count.ui.activity.role.ChangeNameActivity
import com.melrano.count.ui.adapter.chat.MainChatAdapter
import com.melrano.count.ui.dialog.chat.BubbleBuyDialog
import com.melrano.count.ui.dialog.chat.BubbleScopeDialog
import com.melrano.count.viewmodel.SessionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Persona, chat bubbles and identity, opened from the chat's tools. */
class DressTest : AppTestBase() {

    /**
     * The role id is passed as the string extra aiAdConfigId. The chat counts as ready once its
     * title is filled and its history has loaded; callers send messages only after both.
     */
    private fun openChat(role: Int): MainChatActivity = launch(
        MainChatActivity::class.java, Intent(app, MainChatActivity::class.java).putExtra("aiAdConfigId", "$role")
    ).also { a -> waitFor { a.binding.title.text.isNotEmpty() && a.viewModel.historyResult.value != null } }

    /** Sends [text] and waits for the reply; returns the reply's view. */
    private fun MainChatActivity.chat(text: String): MainChatAdapter.Holder {
        // Sending adds two rows, the user's message and the reply. For example, with 5 rows before
        // sending, the reply sits at position 6 and the wait ends at 7 rows, once send is enabled
        // again.
        val start = binding.recyclerView.adapter!!.itemCount
        binding.etInput.setText(text)
        binding.send.performClick()
        waitFor(30_000) { binding.send.isEnabled && binding.recyclerView.adapter!!.itemCount == start + 2 }
        return binding.recyclerView.findViewHolderForAdapterPosition(start + 1) as MainChatAdapter.Holder
    }

    /** Clicks [view] of the chat and starts the activity it asked for, as the system would. */
    private fun <T : Activity> MainChatActivity.open(view: View, cls: Class<T>): Pair<T, Intent> {
        view.performClick()
        // peekNextStartedActivity leaves the intent queued so its class can be checked. The return
        // line launches it and then pops it with nextStartedActivity; that popped intent is the
        // request receiveResult answers later.
        val intent = shadowOf(this).peekNextStartedActivity()
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent) to shadowOf(this).nextStartedActivity
    }

    @Test
    fun anEmptyPersonaIsRefusedAndASavedOneGoesBackToTheChatWhichUsesIt() {
        logIn()
        val chat = openChat(1)
        // Role 1 has no stored persona yet, so the page opens with the creation title.
        val (page, request) = chat.open(chat.binding.persona, PersonaSettingActivity::class.java)
        assertEquals("新建人设", page.binding.title.text)
        // A description made only of spaces is refused with a toast and the page stays open, so
        // blank text counts as empty.
        page.binding.etDescription.setText("   ")
        page.binding.btnSave.performClick()
        assertEquals("请填写人设描述", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)

        page.binding.etDescription.setText("刚入职的实习医生")
        page.binding.btnSave.performClick()
        waitFor { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The test's login is the backend's only user; single() fails if there is any other user.
        val user = backend.users.single()
        assertEquals("刚入职的实习医生", backend.dress.persona(user, 1))

        // The chat is handed RESULT_OK for the persona request, as the system would deliver it.
        // The next reply must end with a sentence naming the saved persona, which shows the
        // backend used it.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(chat.chat("你好").binding.markdownText.text.endsWith("你是刚入职的实习医生，我记得。"))
        // On reopening, the page shows the edit title and the saved description.
        val again = chat.open(chat.binding.persona, PersonaSettingActivity::class.java).first
        assertEquals("编辑人设", again.binding.title.text)
        assertEquals("刚入职的实习医生", again.binding.etDescription.text.toString())
    }

    @Test
    fun aBubbleBeyondTheCoinsIsRefusedOneBoughtIsEquippedForAllRolesAndTheChatShowsIt() {
        logIn()
        val chat = openChat(2)
        // A reply sent before any bubble is equipped shows neither bubble decoration. The same
        // holder is checked again at the end.
        val reply = chat.chat("在吗").binding
        assertFalse(reply.aiBubbleTopLeft.isVisible || reply.userBubbleTopLeft.isVisible)
        val (page, request) = chat.open(chat.binding.bubble, ChatBubbleSettingActivity::class.java)
        val grid = page.binding.rvBubble
        // Taps the grid row at [position], asks to dress it and confirms the buy dialog. The grid
        // may still be loading, so the row is awaited first.
        fun buy(position: Int) {
            waitFor { grid.findViewHolderForAdapterPosition(position) != null }
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            page.binding.btnDress.performClick()
            (ShadowDialog.getLatestDialog() as BubbleBuyDialog).findViewById<View>(R.id.tv_confirm).performClick()
        }
        val user = backend.users.single()
        // The bubble at position 2 is priced at 200 coins on the price line, and the user holds
        // 100. The purchase fails: an error state appears and the balance stays at 100.
        buy(2)
        waitFor { page.viewModel.errorState.value != null }
        assertEquals(100, user.coins)
        assertEquals("200心动币", page.binding.tvBottomPrice.text)

        // The bubble at position 1 succeeds: 100 - 40 = 60 coins are taken. The scope dialog then
        // opens, and choosing global equips sakura for both roles 2 and 3.
        buy(1)
        waitFor { (ShadowDialog.getLatestDialog() as? BubbleScopeDialog)?.isShowing == true }
        assertEquals(40, user.coins)
        ShadowDialog.getLatestDialog().apply {
            findViewById<View>(R.id.option_global).performClick()
            findViewById<View>(R.id.tv_confirm).performClick()
        }
        // Once equipped, the price line changes to the in-use label and the name line shows the
        // bubble's name.
        waitFor { page.binding.tvBottomPrice.text == "使用中√" }
        assertEquals("樱花", page.binding.tvBottomName.text)
        assertEquals(listOf("sakura", "sakura"), listOf(2, 3).map { backend.dress.equipped(user, it) })

        // The settings page finishes and the chat receives RESULT_CANCELED. The earlier reply
        // still gains the bubble decorations, so the refresh happens even without RESULT_OK.
        page.finish()
        shadowOf(chat).receiveResult(request, Activity.RESULT_CANCELED, null)
        waitFor { reply.aiBubbleTopLeft.isVisible }
        assertTrue(reply.userBubbleBottomRight.isVisible)
    }

    @Test
    fun aBlankNameIsRefusedAndTheSavedIdentityWithItsAdUnlocksComesBackOnReopening() {
        logIn()
        app.initADSDK {}
        // The unlock configs are loaded into AppDataManager before the page opens; the wait makes
        // sure ROLE_RELATION is present.
        SessionViewModel().unlockConfigGetAll()
        waitFor { AppDataManager.getUnlockConfigByCode("ROLE_RELATION") != null }
        val chat = openChat(3)
        val page = chat.open(chat.binding.identity, ChangeNameActivity::class.java).first
        // With that config, the relation lock shows 0 of 1 videos.
        waitFor { page.binding.tvRoleRelationLock.text == "视频解锁（0/1）" }
        assertEquals("夏小萌对我的专属称呼", page.binding.nameTitle.text)
        // Saving with no name is refused with a toast and the page stays open.
        page.binding.button.performClick()
        assertEquals("请输入专属名称", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)

        // One ad click hides each lock; the fields behind the locks are filled afterwards.
        page.binding.bgPersonaLock.performClick()
        waitFor { !page.binding.bgPersonaLock.isVisible }
        page.binding.roleRelationLock.performClick()
        waitFor { !page.binding.roleRelationLock.isVisible }
        page.binding.exclusiveName.setText("小鹿")
        page.binding.bgPersona.setText("青梅竹马")
        page.binding.roleRelation.setText("恋人")
        page.binding.button.performClick()
        // Saving closes the page. On reopening from the chat, all three values and neither lock
        // come back, so both the text and the unlocks were kept.
        waitFor { page.isFinishing }

        val again = chat.open(chat.binding.identity, ChangeNameActivity::class.java).first
        waitFor { again.binding.exclusiveName.text.toString() == "小鹿" }
        assertEquals("青梅竹马", again.binding.bgPersona.text.toString())
        assertEquals("恋人", again.binding.roleRelation.text.toString())
        assertFalse(again.binding.bgPersonaLock.isVisible || again.binding.roleRelationLock.isVisible)
    }

    @Test
    fun withoutARelationUnlockConfigOneAdUnlocksTheRelation() {
        logIn()
        app.initADSDK {}
        // With the configs emptied, the lock still shows a count starting at 0/. The total is not
        // checked, and one ad click removes the lock.
        AppDataManager.setUnlockConfigs(emptyList())
        val chat = openChat(3)
        val page = chat.open(chat.binding.identity, ChangeNameActivity::class.java).first
        waitFor { page.binding.tvRoleRelationLock.text.startsWith("视频解锁（0/") }
        page.binding.roleRelationLock.performClick()
        waitFor { !page.binding.roleRelationLock.isVisible }
    }
}
