/*
 * Generic over the item type: the caller supplies lambdas for the id, avatar, name and optional
 * extra line, plus any layout that holds img and name views. Selection is kept as a set of ids, so
 * it holds across setData as long as the same ids come back. A tap toggles its row's id and
 * redraws only that row, and getSelectedItems returns the chosen items in list order.
 */
package com.melrano.count.ui.adapter.role

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil

/**
 * Rows of [layoutRes] (img, name and an optional extra line) to pick adventure partners from; a
 * tap selects or unselects, and picking past [setMaxSelect]'s limit (0: none) tells the limit
 * listener instead.
 */
class AdventureSelectAdapter<T>(
    private val context: Context,
    @LayoutRes private val layoutRes: Int,
    private val getId: (T) -> String,
    private val getAvatar: (T) -> String?,
    private val getName: (T) -> String?,
    private val getExtra: ((T) -> String)? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<T> = emptyList()
    /**
     * Keeps insertion order and holds no duplicates; it may hold ids that are not in the current
     * data.
     */
    private val selected = LinkedHashSet<String>()
    private var maxSelect = 0
    private var onSelectLimit: ((Int) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<T>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Sends no change notice, so the highlights update only at the next bind, such as the one
     * setData triggers.
     */
    fun setSelectedIds(ids: List<String>) {
        selected.clear()
        selected += ids
    }

    fun setMaxSelect(max: Int) {
        maxSelect = max
    }

    fun setOnSelectLimitListener(listener: (Int) -> Unit) {
        onSelectLimit = listener
    }

    fun getSelectedItems(): List<T> = data.filter { getId(it) in selected }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val id = getId(item)
        val view = holder.itemView
        GlideUtil.loadCircleImage(context, getAvatar(item), view.findViewById(R.id.img))
        // img and name must exist in layoutRes; extra, lead and support are looked up as optional.
        view.findViewById<TextView>(R.id.name).text = getName(item)
        view.findViewById<TextView?>(R.id.extra)?.text = getExtra?.invoke(item)
        // item_add_role also lists the harem's actors; their lead and support buttons have no use here.
        view.findViewById<View?>(R.id.lead)?.isVisible = false
        view.findViewById<View?>(R.id.support)?.isVisible = false
        view.setBackgroundResource(R.drawable.bg_role_tab)
        view.isSelected = id in selected
        view.setOnClickListener {
            when {
                id in selected -> selected -= id
                // Unselecting never hits the limit. The count covers only selected ids present in
                // data, so with maxSelect 2 and two rows chosen, a third tap calls the limit
                // listener with 2 and changes nothing.
                maxSelect > 0 && getSelectedItems().size >= maxSelect -> {
                    onSelectLimit?.invoke(maxSelect)
                    return@setOnClickListener
                }
                else -> selected += id
            }
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
