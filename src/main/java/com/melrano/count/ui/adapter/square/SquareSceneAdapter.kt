/*
 * Shows multi-role scene cards with cover and scene name, and hands a tapped scene to the
 * listener. setData replaces the list and addData appends to it. Neither notifies, so the screen
 * calls the matching notify method afterwards.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.databinding.ItemSquareCardBinding

/** Multi-role scene cards (cover and name); a tap hands on the scene. */
class SquareSceneAdapter(private val context: Context) : RecyclerView.Adapter<SquareSceneAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: MultiSceneData)
    }

    class Holder(val binding: ItemSquareCardBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<MultiSceneData>()
    private var listener: OnItemClickListener? = null

    fun setData(list: List<MultiSceneData>) {
        data.clear()
        data.addAll(list)
    }

    fun addData(list: List<MultiSceneData>) {
        // Appended scenes follow the existing ones: with 20 shown, a page of 10 lands at positions
        // 20 to 29.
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
        GlideUtil.loadImage(context, bean.cover, holder.binding.img)
        holder.binding.name.text = bean.sceneName
        // The position is read when tapped, so it stays right after rows shift; the scene is the
        // one bound here.
        holder.binding.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
    }
}
