/*
 * Binds outfit pictures from a list it shares with the caller and passes a tapped outfit, with its
 * position at tap time, to one listener.
 */
package com.melrano.count.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.databinding.ItemChangeClothesBinding

/** The role's unlocked outfits as pictures; a tap reports the outfit. */
class ChangeClothesAdapter(private val context: Context) : RecyclerView.Adapter<ChangeClothesAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, model: AlbumListData)
    }

    class Holder(val binding: ItemChangeClothesBinding) : RecyclerView.ViewHolder(binding.root)

    private var data: MutableList<AlbumListData> = ArrayList()
    private var listener: OnItemClickListener? = null

    fun setData(list: MutableList<AlbumListData>) {
        // Keeps the caller's list itself rather than a copy and sends no change notice, so later
        // changes to that list show at the next bind.
        data = list
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChangeClothesBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        GlideUtil.loadImage(context, item.imageUrl, holder.binding.img)
        // The position is read at tap time, so it follows moves made after binding; with no
        // listener set, the tap is ignored.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item) }
    }
}
