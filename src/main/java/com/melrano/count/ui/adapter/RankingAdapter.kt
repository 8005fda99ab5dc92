/*
 * Fills ranking cells from a list of possibly null records. Each cell gets its big image and a
 * one-based rank taken from its position, and a tap passes the record to the listener.
 */
package com.melrano.count.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.user.RecordsData
import com.melrano.count.databinding.ItemRankingBinding

/** The roles ranked by their intimacy, each with its place; a click hands on the role. */
class RankingAdapter(private val context: Context) : RecyclerView.Adapter<RankingAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RecordsData?)
    }

    class Holder(val binding: ItemRankingBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Public and mutable, so callers can read or change the rows directly; null entries pass a
     * null URL to GlideUtil.
     */
    val dataBean = ArrayList<RecordsData?>()
    private var listener: OnItemClickListener? = null

    /**
     * Neither setData nor addData notifies RecyclerView, so the new rows show on the next rebind.
     */
    fun setData(list: List<RecordsData?>) {
        dataBean.clear()
        dataBean.addAll(list)
    }

    fun addData(list: List<RecordsData?>) {
        dataBean.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = dataBean.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemRankingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean[position]
        GlideUtil.loadImage(context, bean?.bigImage, holder.binding.img)
        // The rank is the list position plus one, so the list must already be in ranked order:
        // index 0 shows "1".
        holder.binding.rank.text = "${position + 1}"
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
