/*
 * Shows popular roles on the home card layout: a full image and a round head both from the avatar,
 * the name, and a harem button labelled by joinedHarem. The card, the harem button and the friend
 * button each call their own listener method with the tapped position and role. setData replaces
 * the list and addData appends to it. Neither notifies, so the screen does.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.databinding.ItemHomeAllBinding

/** The square's popularity grid, on the home list's role card: card, harem button and moments hand on the role. */
class SquareRoleAdapter(private val context: Context) : RecyclerView.Adapter<SquareRoleAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: PlazaPopularityData)
        fun friend(view: View?, position: Int, dataBean: PlazaPopularityData)
        fun addHarem(view: View?, position: Int, dataBean: PlazaPopularityData)
    }

    class Holder(val binding: ItemHomeAllBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<PlazaPopularityData>()
    private var listener: OnItemClickListener? = null

    /**
     * Returns the backing list itself as a read-only view, so it reflects later setData and
     * addData calls.
     */
    fun getDataBean(): List<PlazaPopularityData> = data

    fun setData(list: List<PlazaPopularityData>) {
        data.clear()
        data.addAll(list)
    }

    fun addData(list: List<PlazaPopularityData>) {
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemHomeAllBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val b = holder.binding
        GlideUtil.loadImage(context, bean.avatar, b.img)
        GlideUtil.loadCircleImage(context, bean.avatar, b.head)
        b.name.text = bean.aiName
        // The label reflects joinedHarem only at bind time; the text changes only when the row is
        // bound again.
        b.harem.setText(if (bean.joinedHarem) R.string.in_harem else R.string.add_harem)
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        // Position is taken at tap time, while the role is the one captured at this bind.
        b.harem.setOnClickListener { listener?.addHarem(it, holder.bindingAdapterPosition, bean) }
        b.friend.setOnClickListener { listener?.friend(it, holder.bindingAdapterPosition, bean) }
    }
}
