/*
 * Binds sleep roles by name only and passes a tapped role to the one listener.
 */
package com.melrano.count.ui.adapter.role

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.data.model.remote.harem.HaremSleepListData
import com.melrano.count.databinding.ItemSleepBinding

/** The roles that may lull the user to sleep; a tap hands on the role. */
class SleepAdapter(private val context: Context) : RecyclerView.Adapter<SleepAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: HaremSleepListData)
    }

    class Holder(val binding: ItemSleepBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: List<HaremSleepListData> = emptyList()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<HaremSleepListData>) {
        // Keeps the caller's list and sends no change notice, so the rows change at the next
        // rebind.
        data = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSleepBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.name.text = bean.aiName
        // The position is captured at bind time, not read at tap time; with no listener set, the
        // tap does nothing.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, position, bean) }
    }
}
