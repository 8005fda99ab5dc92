package com.melrano.count.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.databinding.ItemMainChatBinding

/**
 * The messages of a single chat, oldest first: the user's on the right, the role's on the left with
 * its avatar, a loading spinner while its reply is empty, and a voice button. Transfers (message
 * type 2) show as transfer cards.
 */
class MainChatAdapter(private val context: Context) : RecyclerView.Adapter<MainChatAdapter.Holder>() {

    class Holder(val binding: ItemMainChatBinding) : RecyclerView.ViewHolder(binding.root)

    val dataBean = ArrayList<ChatMessageData>()
    var avatar: String? = null
    /** The id of the message whose voice is playing. */
    var playingId: String? = null
    var onPlayVoice: ((ChatMessageData) -> Unit)? = null
    /** The chat bubble in use: its images deck the corners of each side's bubbles. */
    var bubble: ChatBubbleItemData? = null

    fun setData(list: List<ChatMessageData>) {
        dataBean.clear()
        dataBean.addAll(list)
        notifyDataSetChanged()
    }

    /** Puts older messages above the ones shown. */
    fun addOlder(list: List<ChatMessageData>) {
        dataBean.addAll(0, list)
        notifyItemRangeInserted(0, list.size)
    }

    fun add(item: ChatMessageData) {
        dataBean += item
        notifyItemInserted(dataBean.size - 1)
    }

    fun remove(item: ChatMessageData) {
        val index = dataBean.indexOf(item)
        if (index < 0) return
        dataBean.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMainChatBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = dataBean.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val b = holder.binding
        val item = dataBean[position]
        val transfer = item.messageType == 2
        b.mine.isVisible = item.fromUser
        b.youLayout.isVisible = !item.fromUser
        dress(listOf(b.aiBubbleTopLeft, b.aiBubbleTopRight, b.aiBubbleBottomLeft, b.aiBubbleBottomRight), bubble?.aiPreviewImageUrl())
        dress(listOf(b.userBubbleTopLeft, b.userBubbleTopRight, b.userBubbleBottomLeft, b.userBubbleBottomRight), bubble?.userPreviewImageUrl())
        if (item.fromUser) {
            b.mineContentRow.isVisible = !transfer
            b.mineTransfer.isVisible = transfer
            b.tvContent.text = item.content
            b.transferAmount.text = "${item.transferAmount?.toInt() ?: 0}金币"
            b.transferRemark.text = item.transferRemark
            return
        }
        val waiting = item.content.isNullOrEmpty()
        GlideUtil.loadImage(context, avatar, b.roleHeadImg)
        b.markdownText.text = item.content
        b.loading.isVisible = waiting
        b.youTransfer.isVisible = transfer
        b.transferAmountAi.text = "${item.transferAmount?.toInt() ?: 0}金币"
        b.transferRemarkAi.text = item.transferRemark
        b.llPlayVoice.isVisible = !waiting
        b.playTipLayout.isVisible = item.id != null && item.id == playingId
        b.playVoice.setOnClickListener { onPlayVoice?.invoke(item) }
    }

    private fun dress(corners: List<ImageView>, url: String?) = corners.forEach {
        it.isVisible = url != null
        if (url != null) GlideUtil.loadImage(context, url, it)
    }
}
