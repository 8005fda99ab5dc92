/*
 * Keeps the chosen frame as an id rather than a position, so setData can replace the list and the
 * same frame stays highlighted while it is still there. A tap stores the id, redraws all rows and
 * then calls the click lambda.
 */
package com.melrano.count.ui.adapter.backpack

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.databinding.ItemAvatarFrameBinding

/** The avatar frames in a grid; a tap selects one, and the selection survives a reload by its id. */
class AvatarFrameAdapter : RecyclerView.Adapter<AvatarFrameAdapter.Holder>() {

    class Holder(val binding: ItemAvatarFrameBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<AvatarFrameData>()
    /**
     * null means no frame is chosen.
     */
    private var selectedId: Long? = null
    private var onItemClick: ((AvatarFrameData, Int) -> Unit)? = null

    fun setData(list: List<AvatarFrameData>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * null when nothing is chosen or when the chosen id is missing from the current list.
     */
    fun getSelectedItem(): AvatarFrameData? = data.firstOrNull { it.id == selectedId }

    fun setOnItemClick(listener: (AvatarFrameData, Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAvatarFrameBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val b = holder.binding
        GlideUtil.loadImage(b.root.context, item.imageUrl, b.img)
        b.name.text = item.name
        // The labels are checked in order: in use, then owned, then not owned, so a frame that is
        // both using and usable reads as in use.
        b.using.setText(if (item.using) R.string.frame_using else if (item.usable) R.string.frame_owned else R.string.frame_not_owned)
        b.root.isSelected = item.id == selectedId
        b.root.setOnClickListener {
            selectedId = item.id
            // The full redraw clears the highlight of the previous choice, wherever that row is.
            notifyDataSetChanged()
            onItemClick?.invoke(item, holder.bindingAdapterPosition)
        }
    }
}
