package com.melrano.count

import android.content.Intent
import androidx.core.view.isVisible
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.adapter.chat.MainChatAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J24/J27: the chat with one role, through MainChatActivity's own views. */
class MainChatTest : AppTestBase() {

    private fun open(role: Int): MainChatActivity = launch(
        MainChatActivity::class.java, Intent(app, MainChatActivity::class.java).putExtra("aiAdConfigId", "$role")
    ).also { a -> waitFor { a.binding.title.text.isNotEmpty() } }

    private fun MainChatActivity.send(text: String) {
        binding.etInput.setText(text)
        binding.send.performClick()
    }

    private fun MainChatActivity.item(position: Int) =
        (binding.recyclerView.findViewHolderForAdapterPosition(position) as MainChatAdapter.Holder).binding

    private fun MainChatActivity.count() = binding.recyclerView.adapter!!.itemCount

    /** Sends [text] and waits for the whole reply; returns the reply's texts as they streamed in. */
    private fun MainChatActivity.chat(text: String): List<String> {
        val start = count()
        val seen = ArrayList<String>()
        viewModel.replyText.observe(this) { seen += it }
        seen.clear()
        send(text)
        waitFor { count() == start + 2 && !item(start + 1).loading.isVisible && item(start + 1).markdownText.text.endsWith("。") }
        return seen
    }

    @Test
    fun sendingShowsMyBubbleThenTheReplyAsItStreams() {
        logIn()
        val activity = open(1)
        assertEquals("林清雪", activity.binding.title.text)
        val seen = activity.chat("会弹琴吗")
        assertEquals("会弹琴吗", activity.item(0).tvContent.text)
        assertTrue(activity.item(0).mine.isVisible && !activity.item(0).youLayout.isVisible && activity.item(1).youLayout.isVisible)
        assertEquals("", activity.binding.etInput.text.toString())
        val reply = activity.item(1).markdownText.text.toString()
        assertTrue(reply, "会弹琴吗" in reply && "林清雪" in reply && "温柔的钢琴老师" in reply)
        assertTrue("streamed in pieces: $seen", seen.size > 2 && seen.zipWithNext().all { (a, b) -> b.startsWith(a) } && seen.last() == reply)
        assertEquals(listOf(true to "会弹琴吗", false to reply), backend.users.single().messages.map { it.fromUser to it.content })
    }

    @Test
    fun historyComesBackOnReopening() {
        logIn()
        open(2).apply { chat("推荐一本书") }.finish()
        val again = open(2)
        waitFor { again.count() == 2 }
        assertEquals("推荐一本书", again.item(0).tvContent.text)
        assertTrue(again.item(1).markdownText.text.startsWith("你说“推荐一本书”，苏晚晴"))
    }
}
