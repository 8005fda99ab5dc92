/*
 * Turns order records into rows: setData swaps the whole list and redraws it, addData appends a
 * page and announces only the new range, and each bind copies the package name, shown order
 * number, time, amount and status into the row.
 */
package com.melrano.count.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.databinding.ItemOrderBinding

/** A member order row: [packageName] the package, [createTime] pay or order time, [amount] formatted. */
data class OrderBean(
    val orderNo: String?,
    val packageName: String?,
    val displayOrderNo: String?,
    val createTime: String,
    val amount: String,
    val statusName: String?,
    val comicRechargeUserId: String?,
)

class OrderListAdapter : RecyclerView.Adapter<OrderListAdapter.Holder>() {

    class Holder(val binding: ItemOrderBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<OrderBean>()

    fun setData(list: MutableList<OrderBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<OrderBean>) {
        // The old size is the first new index: 10 rows plus 5 new ones inserts positions 10 to 14.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val b = holder.binding
        b.name.text = bean.packageName
        b.orderNo.text = bean.displayOrderNo
        b.time.text = bean.createTime
        // The amount is shown as given after a yuan sign, e.g. "30.00" becomes "¥30.00".
        b.amount.text = "¥${bean.amount}"
        b.status.text = bean.statusName
    }
}
