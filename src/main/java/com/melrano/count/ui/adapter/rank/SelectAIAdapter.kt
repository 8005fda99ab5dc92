/*
 * Binds selectable AIs with a round avatar and a name. A row tap passes the whole AI with its
 * position from bind time, while the select button passes only the AI's id as a string.
 */
package com.melrano.count.ui.adapter.rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemSelectAiBinding

/** The AIs to choose from in the ranking: a row click, and its select button handing on the AI's id. */
class SelectAIAdapter(private val context: Context) : RecyclerView.Adapter<SelectAIAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData)
        fun sure(aiId: String)
    }

    class Holder(val binding: ItemSelectAiBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: List<AIDetailsData> = emptyList()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<AIDetailsData>) {
        // Keeps the caller's list and sends no change notice.
        data = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSelectAiBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.img)
        holder.binding.name.text = bean.aiName
        // Uses the position captured at bind time, not the position at tap time.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, position, bean) }
        // The id goes through toString, so the listener gets its text form, e.g. 42 becomes "42".
        holder.binding.sure.setOnClickListener { listener?.sure(bean.id.toString()) }
    }
}
