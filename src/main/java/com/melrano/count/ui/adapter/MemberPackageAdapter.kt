/*
 * Shows member packages as a single-choice list keyed by index. selectedIndex starts at 0 and
 * changes only on a row click, which redraws every row; getSelected reads the package at that
 * index.
 */
package com.melrano.count.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.databinding.ItemMemberPackageBinding

/** 会员套餐：单选，默认第一个。 */
@SuppressLint("NotifyDataSetChanged")
class MemberPackageAdapter : RecyclerView.Adapter<MemberPackageAdapter.Holder>() {

    class Holder(val binding: ItemMemberPackageBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = mutableListOf<MemberPackageData>()
    /**
     * Not reset by setData, so a new list keeps the old index.
     */
    private var selectedIndex = 0

    fun setData(list: List<MemberPackageData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Null when the list is empty or too short for the index.
     */
    fun getSelected(): MemberPackageData? = data.getOrNull(selectedIndex)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMemberPackageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.binding.name.text = bean.packageName
        holder.binding.price.text = "¥${bean.price}"
        holder.binding.root.isSelected = position == selectedIndex
        holder.binding.root.setOnClickListener {
            // Uses the position given at bind time.
            selectedIndex = position
            notifyDataSetChanged()
        }
    }
}
