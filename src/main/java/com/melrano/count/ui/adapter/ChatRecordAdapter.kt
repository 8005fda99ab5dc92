/*
 * Shows a last-message row for each chat and passes row taps and boost taps to one
 * OnItemClickListener. The list may be null and so may its items, and every read in
 * onBindViewHolder tolerates a null bean. setData and addData only change the list, so the caller
 * notifies the adapter after them.
 */
package com.melrano.count.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.LastMessageData
import com.melrano.count.databinding.ItemLastMessageBinding

/** 聊天记录的对话：点行进入聊天，加亲密度按钮看广告。 */
class ChatRecordAdapter(private val context: Context) : RecyclerView.Adapter<ChatRecordAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: LastMessageData?)
        fun lookAds(dataBean: LastMessageData?)
    }

    class Holder(val binding: ItemLastMessageBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Null until setData or addData runs; getItemCount reports 0 then.
     */
    var dataBean: MutableList<LastMessageData?>? = null
        private set
    private var listener: OnItemClickListener? = null

    fun setData(list: List<LastMessageData?>) {
        // Copied into a new mutable list, so later appends leave the caller's list untouched.
        dataBean = list.toMutableList()
    }

    fun addData(list: List<LastMessageData?>) {
        // Starts a new list when none is set yet, then appends.
        dataBean = (dataBean ?: ArrayList()).apply { addAll(list) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = dataBean?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemLastMessageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean?.get(position)
        val b = holder.binding
        GlideUtil.loadCircleImage(context, bean?.avatar, b.head)
        b.name.text = bean?.aiName
        b.content.text = bean?.content
        // A null bean or a null value shows intimacy 0.
        b.intimacy.text = context.getString(R.string.message_intimacy, bean?.intimacyValue ?: 0)
        // Reads the adapter position at click time rather than the position given at bind.
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        b.boost.setOnClickListener { listener?.lookAds(bean) }
    }
}
