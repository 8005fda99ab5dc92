/*
 * Shows one moments card per role, and each card is either readable or locked behind a reward ad.
 * Each momentsResult replaces the moments field and redraws the whole list, and the adapter built
 * in initData reads that field on every bind. Tapping a locked card runs unlock, whose reward ad
 * ends in momentsUnlock. A true momentsUnlockResult then reloads the list, so unlocked content
 * arrives through the same momentsResult path.
 */
package com.melrano.count.ui.activity.role

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.role.MomentsGetData
import com.melrano.count.databinding.ActivityFriendBinding
import com.melrano.count.databinding.ItemMomentBinding
import com.melrano.count.viewmodel.FriendViewModel

/** 朋友圈：聊过的角色各自的朋友圈；未解锁的看一个激励视频解锁。 */
class FriendActivity : BaseActivity<ActivityFriendBinding, FriendViewModel>() {

    /**
     * Replaced whole by each momentsResult; the adapter indexes into it, so it must be set before
     * the adapter is notified.
     */
    private var moments: List<MomentsGetData> = emptyList()

    override fun getViewBinding() = ActivityFriendBinding.inflate(layoutInflater)

    override fun getViewModelClass() = FriendViewModel::class.java

    override fun initObserver() {
        viewModel.momentsResult.observe(this) {
            moments = it
            binding.recyclerView.adapter?.notifyDataSetChanged()
            // The empty layout shows only when the result list has no items.
            binding.emptyLayout.isVisible = it.isEmpty()
        }
        // A false result leaves the list as it was.
        viewModel.momentsUnlockResult.observe(this) { if (it) viewModel.moments() }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = moments.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ItemMomentBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val data = moments[position]
                val itemBinding = ItemMomentBinding.bind(holder.itemView)
                GlideUtil.loadCircleImage(this@FriendActivity, data.avatar, itemBinding.head)
                itemBinding.name.text = data.aiName
                // Each moment becomes one line of time and content, so a role with two moments
                // shows two lines.
                itemBinding.content.text = data.moments.joinToString("\n") { "${it.time}  ${it.content}" }
                // Content and unlock button exclude each other: an unlocked card shows its text, a
                // locked one shows the button with its count.
                itemBinding.content.isVisible = data.unlocked
                itemBinding.unlock.isVisible = !data.unlocked
                itemBinding.unlock.text = getString(R.string.friend_locked, data.count)
                // Set again on each bind so that a tap unlocks the card now bound at this
                // position.
                itemBinding.unlock.setOnClickListener { unlock(data) }
            }
        }
        viewModel.moments()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }

    /** A reward ad; once its reward arrived, the role's moments unlock by its ad group. */
    private fun unlock(data: MomentsGetData) {
        // The same groupId goes both to the ad delegate and to momentsUnlock.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
            App.adsViewModel, AdTrigger.AI_FRIEND_UNLOCK.value, groupId, loadingDialog = loadingDialog,
            onResult = { viewModel.momentsUnlock(data.aiId, groupId) }
        ) {}, App.isVIP)
    }
}
