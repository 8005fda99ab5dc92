/*
 * Binds role cards from a list it owns and sends four different taps to one listener: the card
 * goes to onItemClick, the avatar to goInfo, the harem button to addHarem and the friend button to
 * friend. Each call carries the position read at tap time and the role bound to that card.
 */
package com.melrano.count.ui.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.user.RoleListData
import com.melrano.count.databinding.ItemHomeAllBinding

/** The home list's role cards: the card, its avatar, its harem button and its moments each hand on the role. */
class HomeAllAdapter(private val context: Context) : RecyclerView.Adapter<HomeAllAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: RoleListData)
        fun goInfo(view: View?, position: Int, dataBean: RoleListData)
        fun addHarem(view: View?, position: Int, dataBean: RoleListData)
        fun friend(view: View?, position: Int, dataBean: RoleListData)
    }

    class Holder(val binding: ItemHomeAllBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<RoleListData>()
    private var listener: OnItemClickListener? = null

    /**
     * Returns the adapter's own list behind a read-only type, so later setData or addData calls
     * show through it.
     */
    fun getDataBean(): List<RoleListData> = data

    /**
     * Neither setData nor addData notifies RecyclerView; the change shows once the list is
     * rebound.
     */
    fun setData(list: List<RoleListData>) {
        data.clear()
        data.addAll(list)
    }

    fun addData(list: List<RoleListData>) {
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
        // The same avatar URL fills both the large picture and the round head.
        GlideUtil.loadCircleImage(context, bean.avatar, b.head)
        b.name.text = bean.aiName
        // An inHarem of null counts as not in the harem.
        b.harem.setText(if (bean.inHarem == true) R.string.in_harem else R.string.add_harem)
        b.root.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, bean) }
        b.head.setOnClickListener { listener?.goInfo(it, holder.bindingAdapterPosition, bean) }
        b.harem.setOnClickListener { listener?.addHarem(it, holder.bindingAdapterPosition, bean) }
        b.friend.setOnClickListener { listener?.friend(it, holder.bindingAdapterPosition, bean) }
    }
}
