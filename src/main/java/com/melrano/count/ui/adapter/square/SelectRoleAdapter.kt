/*
 * Shows the chosen roles as avatar and name, with no click handling. The list is the public
 * dataBean, which the screen edits in place before notifying.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemSquareAvatarBinding

/** The roles chosen for a new scene; the screen edits [dataBean] and notifies. */
class SelectRoleAdapter(private val context: Context) : RecyclerView.Adapter<SelectRoleAdapter.Holder>() {

    class Holder(val binding: ItemSquareAvatarBinding) : RecyclerView.ViewHolder(binding.root)

    var dataBean: MutableList<AIDetailsData>? = ArrayList()

    /**
     * A null dataBean counts as zero rows, so no bind runs and the !! in onBindViewHolder is not
     * reached.
     */
    override fun getItemCount() = dataBean?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareAvatarBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = dataBean!![position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.head)
        holder.binding.name.text = bean.aiName
    }
}
