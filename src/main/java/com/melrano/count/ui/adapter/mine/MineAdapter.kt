/*
 * Binds the user's roles as round avatars from a list it owns; a tap passes the role and its
 * position at tap time to the one listener.
 */
package com.melrano.count.ui.adapter.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.user.MyRoleListData
import com.melrano.count.databinding.ItemMineBinding

/** The user's roles in a row, each its avatar; a tap hands the role on. */
class MineAdapter(private val context: Context) : RecyclerView.Adapter<MineAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: MyRoleListData?)
    }

    class Holder(val binding: ItemMineBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<MyRoleListData>()
    private var listener: OnItemClickListener? = null

    /**
     * Returns the live list, not a copy, under a read-only type.
     */
    fun getDataBean(): List<MyRoleListData> = data

    /**
     * Replaces the rows without a change notice, so they show at the next rebind.
     */
    fun setData(list: List<MyRoleListData>) {
        data.clear()
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMineBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.img)
        // The role handed on is never null here, though the listener's parameter allows null.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
