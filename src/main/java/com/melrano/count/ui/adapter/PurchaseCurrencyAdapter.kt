/*
 * Shows coin packages and tracks one chosen row by its index. A row tap selects that row through
 * setSelectedIndex and then tells the item listener. A tap on the price goes straight to the price
 * listener without changing the selection. getSelected maps the index back to a package.
 */
package com.melrano.count.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.data.model.remote.coin.V5CoinPackageData
import com.melrano.count.databinding.ItemCurrencyPackageBinding

/** A coin package as the purchase lists show it. */
data class CurrencyPackageBean(val id: Long, val coin: Int, val price: String?) {
    companion object {
        /**
         * Copies only the id, coin count and price from the server package.
         */
        fun from(data: V5CoinPackageData) = CurrencyPackageBean(data.id, data.coin, data.price)
    }
}

/** 心动币套餐：点击条目选中，点击价格购买。 */
@SuppressLint("NotifyDataSetChanged")
class PurchaseCurrencyAdapter : RecyclerView.Adapter<PurchaseCurrencyAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: CurrencyPackageBean)
    }

    interface OnPriceClickListener {
        fun onPriceClick(view: View?, position: Int, dataBean: CurrencyPackageBean)
    }

    class Holder(val binding: ItemCurrencyPackageBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = mutableListOf<CurrencyPackageBean>()
    /**
     * -1 means nothing is chosen; setData leaves the index as it is, so the same position stays
     * chosen over new data.
     */
    private var selectedIndex = -1
    private var onItemClickListener: OnItemClickListener? = null
    private var onPriceClickListener: OnPriceClickListener? = null

    fun setData(list: MutableList<CurrencyPackageBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) { onItemClickListener = listener }

    fun setOnPriceClickListener(listener: OnPriceClickListener) { onPriceClickListener = listener }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * getOrNull gives null for -1 or for any index past the end of the list.
     */
    fun getSelected(): CurrencyPackageBean? = data.getOrNull(selectedIndex)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCurrencyPackageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        // A coin count of 60 shows as "60心动币"; a null price shows as "¥null".
        holder.binding.coin.text = "${bean.coin}心动币"
        holder.binding.price.text = "¥${bean.price}"
        holder.binding.root.isSelected = position == selectedIndex
        holder.binding.root.setOnClickListener {
            // Selecting first means the item listener already sees the new choice through
            // getSelected.
            setSelectedIndex(position)
            onItemClickListener?.onItemClick(it, position, bean)
        }
        holder.binding.price.setOnClickListener { onPriceClickListener?.onPriceClick(it, position, bean) }
    }
}
