/*
 * Shows the category titles as text labels, one selected at a time. The selection is an index into
 * the titles and starts at the first tab. A tap moves the index, redraws every tab so the old one
 * loses its state, then reports the new index and title.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R

/** The square's category tabs; a tap selects the tab, then hands on its position and title. */
class SquareClassTabAdapter(private val context: Context) : RecyclerView.Adapter<SquareClassTabAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, text: String?)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val data = ArrayList<String>()
    /**
     * updateData leaves this index as it is, so the same index stays selected across new title
     * lists.
     */
    private var selected = 0
    private var listener: OnItemClickListener? = null

    fun updateData(list: MutableList<String>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(labelView(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = data[position]
        holder.text.isSelected = position == selected
        holder.text.setOnClickListener {
            selected = holder.bindingAdapterPosition
            // Redraws all rows, since the previously selected row is not kept anywhere to update
            // alone.
            notifyDataSetChanged()
            listener?.onItemClick(it, selected, data[selected])
        }
    }
}

/** A tab or tag label: coloured by its selected state. */
internal fun labelView(context: Context) = TextView(context).apply {
    setPadding(24, 12, 24, 12)
    // The colour follows the view's selected state, which onBindViewHolder sets.
    setTextColor(context.getColorStateList(R.color.tab_text))
}
