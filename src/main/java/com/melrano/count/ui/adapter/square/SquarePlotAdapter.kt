/*
 * Shows story cards with cover and title, and hands a tapped story to the listener. setData swaps
 * the whole list without notifying, so the screen notifies afterwards for the cards to change.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.square.StoryListData
import com.melrano.count.databinding.ItemSquareCardBinding

/** Story cards (cover and title); a tap hands on the story. */
class SquarePlotAdapter(private val context: Context) : RecyclerView.Adapter<SquarePlotAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: StoryListData)
    }

    class Holder(val binding: ItemSquareCardBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<StoryListData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<StoryListData>) {
        data.clear()
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareCardBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        // The cover goes through loadImage, not the circular loader the avatar lists use.
        GlideUtil.loadImage(context, bean.cover, holder.binding.img)
        holder.binding.name.text = bean.title
        // The position is read at tap time, so it matches the row even after rows shift; the story
        // is the one bound here.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
