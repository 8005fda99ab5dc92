/*
 * Shows tags by tagName in labels from labelView, with one selected by index. The screen can set
 * the starting index with setSelectedPosition. Neither that nor setData notifies, so both go
 * before the screen notifies. A tap moves the index, redraws every label and hands on the tapped
 * tag.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.data.model.remote.square.PlazaTagOptionsData

/** The square's tag strip; a tap selects the tag, then hands it on. */
class SquareRightLabelAdapter(private val context: Context) : RecyclerView.Adapter<SquareRightLabelAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: PlazaTagOptionsData)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val data = ArrayList<PlazaTagOptionsData>()
    /**
     * Starts at 0, so the first tag shows as selected until told otherwise.
     */
    private var selected = 0
    private var listener: OnItemClickListener? = null

    fun setData(list: List<PlazaTagOptionsData>) {
        data.clear()
        data.addAll(list)
    }

    fun setSelectedPosition(position: Int) {
        selected = position
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(labelView(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = data[position].tagName
        holder.text.isSelected = position == selected
        holder.text.setOnClickListener {
            selected = holder.bindingAdapterPosition
            notifyDataSetChanged()
            // The tag is read from the list at the new index, not captured at bind time.
            listener?.onItemClick(it, selected, data[selected])
        }
    }
}
