/*
 * Holds the coin-flow rows and renders each one as its title, date and signed value. setData
 * replaces the list with a full refresh, while addData appends a page and notifies only the
 * inserted range.
 */
package com.melrano.count.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.databinding.ItemCurrencyDetailsBinding

/** One row of the coin flow; [value] is negative for a debit. */
data class CurrencyDetailsBean(val id: String, val title: String, val date: String, val value: Int, val coinType: String)

/** 心动币明细。 */
class CurrencyDetailsAdapter : RecyclerView.Adapter<CurrencyDetailsAdapter.Holder>() {

    class Holder(val binding: ItemCurrencyDetailsBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = mutableListOf<CurrencyDetailsBean>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<CurrencyDetailsBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<CurrencyDetailsBean>) {
        data.addAll(list)
        // The new range starts at the old size: 20 rows plus 10 new ones notify positions 20 to
        // 29.
        notifyItemRangeInserted(data.size - list.size, list.size)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCurrencyDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.title.text = bean.title
        holder.binding.date.text = bean.date
        // Positive values get a plus sign: 5 shows "+5", -3 shows "-3" and 0 shows "0".
        holder.binding.value.text = if (bean.value > 0) "+${bean.value}" else bean.value.toString()
    }
}
