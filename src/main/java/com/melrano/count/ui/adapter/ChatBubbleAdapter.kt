/*
 * Holds the bubble list and a single selection, which is tracked by cosmeticCode rather than by
 * position. setData carries that selection across reloads, and onBindViewHolder derives each
 * cell's label and highlight. A click either reports a locked item, or it moves the selection,
 * redraws every cell and reports the item with its position.
 */
package com.melrano.count.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.databinding.ItemChatBubbleBinding

/**
 * 聊天气泡网格：单选。会员专享而当前不可用的气泡是锁定的，点它不选中而交给 [setOnLockedItemClick]。
 * 换数据时保留原选中项，否则选中使用中的，再否则第一个。
 */
@SuppressLint("NotifyDataSetChanged")
class ChatBubbleAdapter : RecyclerView.Adapter<ChatBubbleAdapter.Holder>() {

    class Holder(val binding: ItemChatBubbleBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = mutableListOf<ChatBubbleItemData>()
    private var onItemClick: ((ChatBubbleItemData, Int) -> Unit)? = null
    private var onLockedItemClick: (() -> Unit)? = null

    /**
     * Changed only by setData and item clicks; null only when the list is empty.
     */
    var selectedItem: ChatBubbleItemData? = null
        private set

    fun setOnItemClick(listener: (ChatBubbleItemData, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnLockedItemClick(listener: () -> Unit) {
        onLockedItemClick = listener
    }

    fun setData(list: List<ChatBubbleItemData>) {
        val code = selectedItem?.cosmeticCode
        data.clear()
        data.addAll(list)
        // If the previous pick's code is still in the list it stays selected; otherwise the
        // equipped item, otherwise the first; an empty list gives null.
        selectedItem = list.firstOrNull { it.cosmeticCode == code } ?: list.firstOrNull { it.equipped } ?: list.firstOrNull()
        notifyDataSetChanged()
    }

    fun isUsing(item: ChatBubbleItemData) = item.equipped

    /**
     * Locked means member-accessible, not usable and not owned; being owned or usable leaves the
     * item unlocked.
     */
    private fun isLocked(item: ChatBubbleItemData) = item.memberAccessible && !item.usable && !item.owned

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChatBubbleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val b = holder.binding
        GlideUtil.loadImage(b.root.context, item.aiPreviewImageUrl(), b.preview)
        b.name.text = item.name
        // Checked in order, so an equipped item reads 使用中 even when it is also owned, and only an
        // item matching none of the earlier cases shows its priceCoin.
        b.state.text = when {
            isUsing(item) -> "使用中"
            item.owned -> "已拥有"
            isLocked(item) -> "会员专享"
            item.usable -> "免费"
            else -> "${item.priceCoin}心动币"
        }
        b.root.isSelected = item.cosmeticCode == selectedItem?.cosmeticCode
        b.root.setOnClickListener {
            // A locked click leaves the selection unchanged.
            if (isLocked(item)) {
                onLockedItemClick?.invoke()
                return@setOnClickListener
            }
            selectedItem = item
            // A full redraw moves the highlight from the old cell to this one.
            notifyDataSetChanged()
            onItemClick?.invoke(item, holder.bindingAdapterPosition)
        }
    }
}
