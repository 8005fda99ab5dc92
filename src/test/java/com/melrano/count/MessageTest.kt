package com.melrano.count

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.databinding.ItemMomentBinding
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.role.FriendActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J22, J28, J33: the message tab, the chat records and the roles' moments. */
class MessageTest : AppTestBase() {

    /** Logs in with ads ready and chats once with [role] on its chat screen. */
    private fun chatWith(role: Int) {
        logIn()
        app.initADSDK {}
        val chat = launch(MainChatActivity::class.java, Intent(app, MainChatActivity::class.java).putExtra("aiAdConfigId", "$role"))
        waitFor { chat.binding.title.text.isNotEmpty() }
        chat.binding.etInput.setText("你好")
        chat.binding.send.performClick()
        waitFor(30_000) { backend.users.single().messages.size == 2 && chat.binding.send.isEnabled }
        chat.finish()
    }

    /** The list's row at [position], laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aChattedRolesMomentsShowOnceAnAdUnlocksThem() {
        chatWith(1)
        val friend = launch(FriendActivity::class.java)
        var item = ItemMomentBinding.bind(row(friend.binding.recyclerView, 0))
        assertEquals("林清雪", item.name.text)
        assertTrue(item.unlock.isShown && !item.content.isShown)
        assertEquals("2条朋友圈，看视频解锁", item.unlock.text)
        item.unlock.performClick()
        waitFor { ItemMomentBinding.bind(row(friend.binding.recyclerView, 0)).content.isShown }
        item = ItemMomentBinding.bind(row(friend.binding.recyclerView, 0))
        assertFalse(item.unlock.isShown)
        assertTrue(item.content.text.toString(), "小星星" in item.content.text && "肖邦" in item.content.text)
    }
}
