/*
 * Shows the roles of a scene as round avatar and name, for display only. There is no listener, and
 * setData replaces the list without notifying, so the screen notifies afterwards.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemSquareAvatarBinding

/** The roles of the user's own scene, as avatar and name. */
class SquareSceneRoleAdapter(private val context: Context) : RecyclerView.Adapter<SquareSceneRoleAdapter.Holder>() {

    class Holder(val binding: ItemSquareAvatarBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<AIDetailsData>()

    fun setData(list: List<AIDetailsData>) {
        data.clear()
        data.addAll(list)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareAvatarBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * Each bind reads the role from the list at that moment, so a change shows once the row is
     * rebound.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        GlideUtil.loadCircleImage(context, data[position].avatar, holder.binding.head)
        holder.binding.name.text = data[position].aiName
    }
}
