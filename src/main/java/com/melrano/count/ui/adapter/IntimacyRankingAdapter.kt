/*
 * Renders ranking rows with the rank number, a nickname and the intimacy value labelled by the
 * AI's gender. setData swaps the list and the gender together without notifying, so the caller
 * refreshes the view afterwards. Clicks go to one OnItemClickListener with the row's position at
 * click time.
 */
package com.melrano.count.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.NicknameGenerator
import com.melrano.count.data.model.remote.ranking.RankingData
import com.melrano.count.databinding.ItemIntimacyRankingBinding

/** The users who love one AI, most first; [gender] is the AI's (1 he, else she). */
class IntimacyRankingAdapter(private val context: Context) : RecyclerView.Adapter<IntimacyRankingAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RankingData?)
    }

    class Holder(val binding: ItemIntimacyRankingBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: List<RankingData> = emptyList()
    private var gender = 0
    private var listener: OnItemClickListener? = null

    fun setData(list: List<RankingData>, gender: Int) {
        data = list
        this.gender = gender
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemIntimacyRankingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        // Shows the server's rankNo, not the row index.
        holder.binding.rank.text = "${bean.rankNo}"
        // A missing nickname is replaced by one generated from userId.
        holder.binding.name.text = bean.nickname ?: NicknameGenerator.generate(bean.userId)
        // Only gender 1 reads 对他; 0, 2 or any other value reads 对她.
        holder.binding.value.text = "${if (gender == 1) "对他" else "对她"} ${bean.intimacyValue}"
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
