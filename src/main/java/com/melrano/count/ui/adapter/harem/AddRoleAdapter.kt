/*
 * Binds candidate roles with an avatar, a name and two buttons. Each button calls the one listener
 * with the role and an actor type taken from a string resource.
 */
package com.melrano.count.ui.adapter.harem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemAddRoleBinding

/** Roles to add, each with the actor types it may take; a type click hands on the role and the type. */
class AddRoleAdapter(private val context: Context) : RecyclerView.Adapter<AddRoleAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData, actorType: String)
    }

    class Holder(val binding: ItemAddRoleBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: MutableList<AIDetailsData> = mutableListOf()
    private var listener: OnItemClickListener? = null

    fun setData(list: MutableList<AIDetailsData>) {
        // Keeps the caller's list rather than a copy and sends no change notice, so new rows show
        // at the next rebind.
        data = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAddRoleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.img)
        holder.binding.name.text = bean.aiName
        // The actor type is the text of harem_lead or harem_support in the current locale, so it
        // follows the resource text. The position is captured at bind time, not read at tap time.
        holder.binding.lead.setOnClickListener { listener?.onItemClick(it, position, bean, context.getString(R.string.harem_lead)) }
        holder.binding.support.setOnClickListener { listener?.onItemClick(it, position, bean, context.getString(R.string.harem_support)) }
    }
}
