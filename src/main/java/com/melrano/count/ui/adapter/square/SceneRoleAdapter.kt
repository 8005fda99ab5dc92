/*
 * Lists roles as avatar and name, with a selected state per row that taps toggle. setData fills
 * the list and empties the selection. Each bind paints a row from selectedPositions. A click flips
 * that row's position there, repaints only that row, then calls the listener. The screen reads
 * selectedPositions directly to learn the choice.
 */
package com.melrano.count.ui.adapter.square

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ItemSquareAvatarBinding

/** The roles a new scene may hold; a tap toggles the role in [selectedPositions], then hands it on. */
class SceneRoleAdapter(private val context: Context) : RecyclerView.Adapter<SceneRoleAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?)
    }

    class Holder(val binding: ItemSquareAvatarBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<AIDetailsData>()
    val selectedPositions = HashSet<Int>()
    private var listener: OnItemClickListener? = null

    /** A new list clears the selection. */
    fun setData(list: List<AIDetailsData>) {
        data.clear()
        data.addAll(list)
        // The old positions belong to the previous list, so they are dropped. Nothing is notified
        // here, so the screen notifies for the new rows to show.
        selectedPositions.clear()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSquareAvatarBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        GlideUtil.loadCircleImage(context, bean.avatar, holder.binding.head)
        holder.binding.name.text = bean.aiName
        holder.binding.root.isSelected = position in selectedPositions
        holder.binding.root.setOnClickListener {
            val p = holder.bindingAdapterPosition
            // remove returns false when the position was not selected, so the first tap on row 2
            // adds it and a second tap removes it again.
            if (!selectedPositions.remove(p)) selectedPositions.add(p)
            notifyItemChanged(p)
            // The listener is called after the toggle, so selectedPositions already tells whether
            // this role was just added or removed.
            listener?.onItemClick(it, p, bean)
        }
    }
}
