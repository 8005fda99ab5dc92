/*
 * Lists the reward tiers against the user's invite count, with a claim button for each tier.
 * setData replaces the tiers and the count together and redraws. Each bind derives the progress
 * text from the shared count, and the button's label and enabled state from the tier's status.
 * Only a claimable tier's button is enabled, and its tap is reported with the position and the
 * tier.
 */
package com.melrano.count.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.databinding.ItemInviteRewardBinding

/** One invite reward tier; [status] 0 not reached, 1 claimable, 2 claimed. */
data class InviteRewardBean(val coin: Int, val needCount: Int, val status: Int, val tierId: Long)

/** The invite reward tiers, each with its coins, the invites it needs and its claim button. */
class InviteRewardAdapter : RecyclerView.Adapter<InviteRewardAdapter.Holder>() {

    interface OnRewardActionListener {
        fun onClaimClick(position: Int, bean: InviteRewardBean)
    }

    class Holder(val binding: ItemInviteRewardBinding) : RecyclerView.ViewHolder(binding.root)

    private val data = ArrayList<InviteRewardBean>()
    /**
     * Shared by every row; each row compares it with its own needCount.
     */
    private var inviteCount = 0
    private var listener: OnRewardActionListener? = null

    fun setOnRewardActionListener(listener: OnRewardActionListener) {
        this.listener = listener
    }

    fun setData(list: MutableList<InviteRewardBean>, inviteCount: Int) {
        data.clear()
        data.addAll(list)
        this.inviteCount = inviteCount
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemInviteRewardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val b = holder.binding
        val ctx = b.root.context
        b.coin.text = ctx.getString(R.string.invite_reward_coin, bean.coin)
        // Progress is capped at the tier's need: 7 invites against a tier needing 5 pass 5 and 5,
        // while 3 invites pass 3 and 5.
        b.need.text = ctx.getString(R.string.invite_reward_need, minOf(inviteCount, bean.needCount), bean.needCount)
        // Any status other than 1 or 2 shows the locked label.
        b.claim.setText(when (bean.status) { 1 -> R.string.invite_claim; 2 -> R.string.invite_claimed; else -> R.string.invite_locked })
        // A disabled button takes no clicks, so claims come only from status 1.
        b.claim.isEnabled = bean.status == 1
        b.claim.setOnClickListener { listener?.onClaimClick(holder.bindingAdapterPosition, bean) }
    }
}
