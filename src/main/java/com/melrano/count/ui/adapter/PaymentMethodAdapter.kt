/*
 * Lists pay channels with one of them marked. The selected flags live on the PayMethodBean objects
 * the caller passed in, since addAll keeps the same objects. A row tap moves the flag and redraws
 * every row, and getSelected reads the flag back for the caller.
 */
package com.melrano.count.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.databinding.ItemPayMethodBinding

/** A pay channel as the payment dialog lists it. */
data class PayMethodBean(val payChannel: String, val title: String, val icon: Int, var selected: Boolean)

/** 支付方式：单选。 */
@SuppressLint("NotifyDataSetChanged")
class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: PayMethodBean)
    }

    class Holder(val binding: ItemPayMethodBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = mutableListOf<PayMethodBean>()
    private var onItemClickListener: OnItemClickListener? = null

    fun setData(list: MutableList<PayMethodBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    /**
     * Returns the first flagged channel, or null when none is flagged, e.g. before any tap if no
     * bean arrived already selected.
     */
    fun getSelected(): PayMethodBean? = data.firstOrNull { it.selected }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemPayMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.icon.setImageResource(bean.icon)
        holder.binding.title.text = bean.title
        holder.binding.root.isSelected = bean.selected
        holder.binding.root.setOnClickListener {
            // The identity check clears every other flag, so only the tapped bean stays selected
            // even if two beans are equal by value; the full redraw follows because the old choice
            // may be on any row.
            data.forEach { item -> item.selected = item === bean }
            notifyDataSetChanged()
            // The listener runs after the flags change, so getSelected already returns the tapped
            // channel inside it.
            onItemClickListener?.onItemClick(it, position, bean)
        }
    }
}
