package com.melrano.count.ui.adapter.scene

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemAiPeopleBinding

/**
 * The roles for one slot of a scene. A role taken by another slot (selectId1, selectId2) can't be
 * picked; a role the user has intimacy with is picked at once (sure), any other one after an ad (lookAds).
 */
class AddAIPeopleAdapter(private val context: Context) : RecyclerView.Adapter<AddAIPeopleAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData)
        fun sure(dataBean: AIDetailsData)
        fun lookAds(dataBean: AIDetailsData)
    }

    class Holder(val binding: ItemAiPeopleBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: List<AIDetailsData> = emptyList()
    private var selectId1 = 0
    private var selectId2 = 0
    private var listener: OnItemClickListener? = null

    /** [type] is the scene's type, which every role may fill. */
    fun setData(list: MutableList<AIDetailsData>, type: String?) {
        data = list
    }

    fun setSelectId1(id: Int) {
        selectId1 = id
    }

    fun setSelectId2(id: Int) {
        selectId2 = id
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAiPeopleBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val b = holder.binding
        GlideUtil.loadCircleImage(context, bean.avatar, b.head)
        b.name.text = bean.aiName
        val taken = bean.id == selectId1 || bean.id == selectId2
        b.action.isEnabled = !taken
        b.action.setText(if (taken) R.string.role_taken else if (bean.intimacyValue > 0) R.string.select else R.string.look_ad)
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        b.action.setOnClickListener { if (bean.intimacyValue > 0) listener?.sure(bean) else listener?.lookAds(bean) }
    }
}
