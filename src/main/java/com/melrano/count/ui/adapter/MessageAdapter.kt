/*
 * Binds the message list's conversation rows from a list it owns and sends their two taps to one
 * registered listener: the whole row goes to onItemClick and the boost button goes to lookAds.
 * setData and addData only change the backing list and send no change notice, so the shown rows
 * follow them once RecyclerView rebinds.
 */
package com.melrano.count.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.message.MessageRecordData
import com.melrano.count.databinding.ItemLastMessageBinding

/** 消息页的对话：点行进入聊天，加亲密度按钮看广告。 */
class MessageAdapter(private val context: Context) : RecyclerView.Adapter<MessageAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MessageRecordData?)
        fun lookAds(dataBean: MessageRecordData?)
    }

    class Holder(val binding: ItemLastMessageBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<MessageRecordData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<MessageRecordData>) {
        data.clear()
        data.addAll(list)
    }

    fun addData(list: List<MessageRecordData>) {
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemLastMessageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val b = holder.binding
        GlideUtil.loadCircleImage(context, bean.avatar, b.head)
        b.name.text = bean.aiName
        b.content.text = bean.content
        // The intimacy value fills the message_intimacy format string, so the wording around the
        // number comes from resources.
        b.intimacy.text = context.getString(R.string.message_intimacy, bean.intimacyValue)
        // The position is read at tap time, so it follows moves made after binding; with no
        // listener set, the tap does nothing.
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        b.boost.setOnClickListener { listener?.lookAds(bean) }
    }
}
