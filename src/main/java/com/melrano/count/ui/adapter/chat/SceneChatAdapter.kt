/*
 * Holds a chat's messages and lets the screen append, drop or refresh single messages by object,
 * each with a matching change notice, while setData replaces them all. Each bind uses fromUser to
 * pick the side, the name line, the bubble background and the text colour.
 */
package com.melrano.count.ui.adapter.chat

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.databinding.ItemSceneChatBinding

/** The messages of a chat with several roles, oldest first: the user's on the right, each role's on the left under its name. */
class SceneChatAdapter(private val context: Context) : RecyclerView.Adapter<SceneChatAdapter.Holder>() {

    class Holder(val binding: ItemSceneChatBinding) : RecyclerView.ViewHolder(binding.root)

    val dataBean = ArrayList<ChatMessageData>()
    /** The roles' names by id. */
    var names: Map<Int?, String?> = emptyMap()

    fun setData(list: List<ChatMessageData>) {
        dataBean.clear()
        dataBean.addAll(list)
        notifyDataSetChanged()
    }

    fun add(item: ChatMessageData) {
        dataBean += item
        // The new message is last, so its index is the new size minus one.
        notifyItemInserted(dataBean.size - 1)
    }

    fun remove(item: ChatMessageData) {
        // Finds the first message equal to item; if there is none, the list stays as it is.
        val index = dataBean.indexOf(item)
        if (index < 0) return
        dataBean.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Rebinds one message in place, e.g. after its content changed, without moving any rows.
     */
    fun changed(item: ChatMessageData) = notifyItemChanged(dataBean.indexOf(item))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSceneChatBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val b = holder.binding
        val item = dataBean[position]
        b.root.gravity = if (item.fromUser) Gravity.END else Gravity.START
        b.name.isVisible = !item.fromUser
        // An aiId missing from names gives null, which leaves the name empty; the user's rows hide
        // the name anyway.
        b.name.text = names[item.aiId]
        b.content.text = item.content
        b.content.setBackgroundResource(if (item.fromUser) R.drawable.bg_chat_user else R.drawable.bg_chat_ai)
        b.content.setTextColor(context.getColor(if (item.fromUser) R.color.white else R.color.black))
    }
}
