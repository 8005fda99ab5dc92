/*
 * Drives four kinds of chat: a scene's two-role chat, a scene's three-role chat, a created scene's
 * group room and a story's plot room. The helpers open a scene with a MultiSceneData extra, read
 * the adapter's messages, send text and wait for every role to answer, and catch started
 * activities and shown dialogs. Tests check reply content, free-count unlocks, persisted history
 * and the feedback or unlock records in the backend.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.ui.activity.chat.GroupChatActivity
import com.melrano.count.ui.activity.chat.PlotChatActivity
import com.melrano.count.ui.activity.chat.SceneChatActivity
import com.melrano.count.ui.activity.chat.ThereChatActivity
import com.melrano.count.ui.activity.chat.TwoChatActivity
import com.melrano.count.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.ui.activity.square.CreateSceneActivity
import com.melrano.count.ui.adapter.chat.SceneChatAdapter
import com.melrano.count.ui.dialog.ChatUnlockDialog
import com.melrano.count.ui.dialog.FeedbackDialog
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The chats of a scene's roles, of a created scene's room and of a story. */
class SceneChatTest : AppTestBase() {

    /** The scene's chat, once its history is in. */
    private fun <T : SceneChatActivity<*>> scene(cls: Class<T>, type: String, vararg roles: Int): T = launch(cls, Intent(app, cls)
        .putExtra("SceneData", MultiSceneData(1, type, "咖啡馆偶遇", chats = roles.map { MultiSceneData.Chat(it) })))
        .also { waitFor { it.binding.send.isEnabled } }

    /**
     * The adapter's data list holds the user's messages and the roles' replies in display order.
     */
    private fun SceneChatActivity<*>.messages() = (binding.recyclerView.adapter as SceneChatAdapter).dataBean

    /** Sends [text] and waits for the replies of [roles] roles. */
    private fun SceneChatActivity<*>.say(text: String, roles: Int) {
        // Expects exactly one own message plus one reply per role, with the send button enabled
        // again. Replies may be slow, so it waits up to 30 seconds.
        val start = messages().size
        binding.etInput.setText(text)
        binding.send.performClick()
        waitFor(30_000) { binding.send.isEnabled && messages().size == start + 1 + roles }
    }

    /**
     * Polls until the activity records a started intent, and returns that intent.
     */
    private fun started(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * Waits up to 30 seconds for the latest dialog to be a showing T. The reified type allows the
     * as? check.
     */
    private inline fun <reified T : Dialog> shown(): T {
        waitFor(30_000) { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as T
    }

    @Test
    fun inATwoRoleSceneEachRoleAnswersAMessageFeedbackIsSentAndTheChatIsKept() {
        logIn()
        val chat = scene(TwoChatActivity::class.java, "multi_2", 1, 2)
        chat.say("周末去哪", 2)
        // After one exchange the list holds the user's message and the two replies, in that order.
        val (mine, first, second) = chat.messages()
        assertEquals("user" to "周末去哪", mine.role to mine.content)
        // Role 1's reply must echo the message and include role 1's persona phrase. The content is
        // passed as the failure message.
        assertTrue(first.content!!, first.aiId == 1 && "周末去哪" in first.content!! && "温柔的钢琴老师" in first.content!!)
        assertTrue(second.content!!, second.aiId == 2 && "知性的杂志编辑" in second.content!!)
        chat.binding.btnFeedback.performClick()
        shown<FeedbackDialog>().binding.apply { people.setText("侦探"); scene.setText("雨夜"); hallOfFame.setText("李白") }.sure.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈成功" }
        // The scene field is sent as interactiveScene.
        assertEquals("雨夜", backend.feedback.single().body["interactiveScene"].asString)
        chat.finish()
        // Reopening the same scene reloads the three messages from history, in their original
        // order.
        val again = scene(TwoChatActivity::class.java, "multi_2", 1, 2)
        waitFor { again.messages().size == 3 }
        assertEquals(listOf(mine.content, first.content, second.content), again.messages().map { it.content })
    }

    @Test
    fun pastTheFreeCountTheThreeRoleSceneOffersTheUnlockAndAnAdLetsTheMessageThrough() {
        logIn()
        app.initADSDK {}
        val chat = scene(ThereChatActivity::class.java, "multi_3", 1, 2, 3)
        // Three rounds of one message and three replies each make 12 messages.
        repeat(3) { chat.say("第${it + 1}句", 3) }
        chat.binding.etInput.setText("还想聊")
        // The fourth message goes past the free count, so the unlock dialog opens instead of
        // sending.
        chat.binding.send.performClick()
        shown<ChatUnlockDialog>().findViewById<View>(R.id.button1)!!.performClick()
        waitFor { backend.unlock.unlockDetails.isNotEmpty() }
        val record = backend.unlock.unlockDetails.single().body
        // The unlock record names the three-role continue scene and joins the role ids with
        // commas.
        assertEquals("continue_triple" to "1,2,3", record["unlockScene"].asString to record["aiAdConfigId"].asString)
        // The blocked message was not added, so the count is still 12 and the text stays in the
        // input box.
        assertEquals(12, chat.messages().size)
        assertEquals("还想聊", chat.binding.etInput.text.toString())
        chat.say("还想聊", 3)
        // Once unlocked, the same text goes through: 12 + 1 + 3 = 16.
        assertEquals(16, chat.messages().size)
    }

    @Test
    fun aCreatedScenesRoomKeepsItsHistoryAndOffersInspireRepliesFromItsLastMessage() {
        logIn()
        app.initADSDK {}
        val create = launch(CreateSceneActivity::class.java)
        create.binding.sceneDesc.setText("深夜的天台")
        val roles = create.binding.roleRecyclerView
        waitFor { (roles.adapter?.itemCount ?: 0) > 1 }
        roles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        roles.layout(0, 0, 1080, 4000)
        (0..1).forEach { roles.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        create.binding.button.performClick()
        shown<GlobalUnlockDialog>().findViewById<View>(R.id.lookAds)!!.performClick()
        // Watching the unlock ad starts the room, and its intent is opened twice below.
        val room = started(create)
        launch(GroupChatActivity::class.java, room).apply {
            waitFor { binding.title.text == "深夜的天台" && binding.send.isEnabled }
            say("有人在吗", 2)
        }.finish()
        val again = launch(GroupChatActivity::class.java, room)
        waitFor { again.messages().size == 3 }
        // The user's message has no aiId, and the replies come from roles 1 and 2 in that order.
        assertEquals(listOf(null, 1, 2), again.messages().map { it.aiId })
        assertTrue(again.messages()[2].content!!.startsWith("你问“有人在吗”，苏晚晴"))
        again.binding.inspire.performClick()
        // Inspire offers three suggestions, and the third one names the role of the last message.
        waitFor { again.binding.inspireList.childCount == 3 }
        again.binding.inspireList.getChildAt(2).performClick()
        assertEquals("苏晚晴，然后呢？", again.binding.etInput.text.toString())
    }

    @Test
    fun aStoryIsEnteredWithARoleForEachPartAndItsRoomAnswers() {
        logIn()
        val create = launch(CreatePlotChatActivity::class.java, Intent(app, CreatePlotChatActivity::class.java).putExtra("storyId", "1"))
        waitFor { create.binding.roleList.childCount > 2 }
        assertEquals("雨夜来客", create.binding.title.text)
        create.binding.start.performClick()
        // Starting before every part has a role gives a toast and stays on the page.
        assertEquals("请为每个角色选择扮演者", ShadowToast.getTextOfLatestToast())
        listOf(2, 0, 1).forEach { (create.binding.roleList.getChildAt(it) as CheckBox).performClick() }
        // After children 2, 0 and 1 are clicked, the parts text lists two assignments and child 1
        // ends up unchecked.
        assertEquals("陌生来客：夏小萌  邻居：林清雪", create.binding.parts.text)
        assertTrue(!(create.binding.roleList.getChildAt(1) as CheckBox).isChecked)
        create.binding.start.performClick()
        val room = started(create)
        assertEquals(PlotChatActivity::class.java.name, room.component!!.className)
        val plot = launch(PlotChatActivity::class.java, room)
        waitFor { plot.binding.title.text == "雨夜来客" && plot.binding.send.isEnabled }
        plot.say("谁在敲门", 2)
        // Role 3 answers first and then role 1.
        assertEquals(listOf(3, 1), plot.messages().drop(1).map { it.aiId })
        assertTrue(plot.messages()[1].content!!.contains("夏小萌"))
    }
}
