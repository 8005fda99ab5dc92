/*
 * Shows popular roles as round avatar and name, and hands a tapped role to the listener. setData
 * copies the given items into the adapter's own list, so later changes to the caller's list do not
 * reach it. It does not notify, so the screen does.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.databinding.ItemSquareAvatarBinding

/** Roles as avatar and name (the square's guesses, the search's roles); a tap hands on the role. */
class SquareTopRecommendAdapter(private val context: Context) : RecyclerView.Adapter<SquareTopRecommendAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: PlazaPopularityData)
    }

    class Holder(val binding: ItemSquareAvatarBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<PlazaPopularityData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<PlazaPopularityData>) {
        data.clear()
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareAvatarBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.head)
        holder.binding.name.text = bean.aiName
        // The position is read at tap time, while the role is the one captured at this bind.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
