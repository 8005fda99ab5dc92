/*
 * Drives one role's profile page from the aiAdConfigId extra: details load first, then the
 * selected tab decides which pane is visible and what else loads. tabs and panes are index-aligned
 * lists of four, so selectTab shows pane i for tab i and starts the loads for tabs 1 to 3. Each
 * ad-driven action ends in a view-model call whose result is observed here: an intimacy boost
 * reloads details, and a successful moments unlock reloads moments. Dialogs, the fragment and
 * listeners reach the page through details, aiAdConfigId and adsViewModel.
 */
package com.melrano.count.ui.activity.role

import android.content.Intent
import android.widget.ImageView
import androidx.core.view.isVisible
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ActivityRoleCenterBinding
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.dialog.FeedbackDialog
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.ui.fragment.role.IntimacyFragment
import com.melrano.count.viewmodel.RoleCenterViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * A role's center (extras aiAdConfigId, extra_tab_position): its picture, name and intimacy (which
 * explains itself and rises by an ad), chat and feedback, and the tabs 资料, 亲密度, 相册 and
 * 朋友圈 (3), whose moments unlock by a reward ad.
 */
class RoleCenterActivity : BaseActivity<ActivityRoleCenterBinding, RoleCenterViewModel>() {

    /**
     * Read from App on every access rather than held by this activity.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    /**
     * Missing extra falls back to an empty id; every load on this page uses this id.
     */
    val aiAdConfigId: String by lazy { intent.getStringExtra("aiAdConfigId") ?: "" }
    /**
     * Null until the first detailsResult arrives; the intimacy dialog falls back to 0 in that
     * case.
     */
    private var details: AIDetailsData? = null
    private val tabs by lazy { listOf(binding.tabInfo, binding.tabIntimacy, binding.tabAlbum, binding.tabMoments) }
    /**
     * Same order as tabs: index 0 is the big image, 1 the intimacy fragment container, 2 the
     * album, 3 the moments pane.
     */
    private val panes by lazy { listOf(binding.bigImage, binding.intimacyContainer, binding.albumList, binding.momentsPane) }

    /**
     * Lets other components read the loaded details; null before they arrive.
     */
    fun getAIDetailsData(): AIDetailsData? = details

    override fun getViewBinding() = ActivityRoleCenterBinding.inflate(layoutInflater)

    override fun getViewModelClass() = RoleCenterViewModel::class.java

    override fun initObserver() {
        viewModel.detailsResult.observe(this) {
            details = it
            binding.name.text = it.aiName
            binding.intimacy.text = getString(R.string.message_intimacy, it.intimacyValue)
            GlideUtil.loadCircleImage(this, it.avatar, binding.avatar)
            GlideUtil.loadImage(this, it.bigImage, binding.bigImage)
        }
        // Whatever the boost result holds, details are fetched again so the shown intimacy value
        // updates.
        viewModel.intimacyBoostByAdResult.observe(this) { viewModel.details(aiAdConfigId) }
        viewModel.albumResult.observe(this) { list ->
            binding.albumList.removeAllViews()
            list.forEach { album ->
                val iv = ImageView(this).apply { adjustViewBounds = true; setPadding(0, 0, 0, 12) }
                binding.albumList.addView(iv)
                // Unlocked images load from their URL; locked ones show the platform lock drawable
                // instead.
                if (album.unlocked) GlideUtil.loadImage(this, album.imageUrl, iv) else iv.setImageResource(android.R.drawable.ic_lock_lock)
            }
        }
        viewModel.momentsResult.observe(this) { data ->
            binding.momentsContent.text = data.moments.joinToString("\n") { "${it.time}  ${it.content}" }
            binding.momentsUnlock.isVisible = !data.unlocked
            binding.momentsUnlock.text = getString(R.string.friend_locked, data.count)
            // A native ad appears under locked moments only; unlocked moments show none.
            if (!data.unlocked) AdShowManager.showNativeAd(this, binding.nativeAdView,
                UnlockFriendNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
        }
        // Only a true unlock result reloads; false keeps the locked view.
        viewModel.momentsUnlockResult.observe(this) { if (it) viewModel.moments(aiAdConfigId) }
        viewModel.submitUserFeedbackResult.observe(this) { ToastUtil.showMessage(getString(R.string.role_feedback_thanks)) }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        viewModel.details(aiAdConfigId)
        // The requested tab is clamped to the four tabs, so an extra of 7 opens tab 3 and an extra
        // of -1 opens tab 0.
        selectTab(intent.getIntExtra("extra_tab_position", 0).coerceIn(0, 3))
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        // Tab i selects pane i, matching the order of panes.
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { selectTab(i) } }
        binding.chat.setOnClickListener {
            startActivity(Intent(this, MainChatActivity::class.java).putExtra("aiAdConfigId", aiAdConfigId))
        }
        binding.intimacy.setOnClickListener {
            IntimacyExplanationDialog(this, details?.intimacyValue ?: 0).apply {
                // Each opening of the dialog gets its own ad group id.
                tipListener = RoleCenterIntimacyTipListener(this@RoleCenterActivity, AdIdGenerator.generateIdForAdGroupId())
            }.show()
        }
        // The feedback dialog is this page's "more" dialog: closing it unsent shows an interstitial.
        binding.feedback.setOnClickListener {
            FeedbackDialog(this).apply {
                // Every callback is delegated to RoleCenterFeedbackTipListener except close, which
                // is replaced so that it shows an interstitial.
                tipListener = object : FeedbackDialog.TipListener by RoleCenterFeedbackTipListener(this@RoleCenterActivity) {
                    override fun close() = AdShowManager.showIntersAd(this@RoleCenterActivity,
                        MoreDialogCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
                }
            }.show()
        }
        binding.momentsUnlock.setOnClickListener { confirmMomentsUnlock() }
    }

    private fun selectTab(position: Int) {
        // Exactly one tab ends up selected and one pane visible; the others are cleared in the
        // same pass.
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
        panes.forEachIndexed { i, pane -> pane.isVisible = i == position }
        when (position) {
            // The intimacy fragment is added only the first time; later selections reuse the one
            // already in the container.
            1 -> if (supportFragmentManager.findFragmentById(R.id.intimacyContainer) == null) {
                supportFragmentManager.beginTransaction().replace(R.id.intimacyContainer,
                    IntimacyFragment.newInstance(aiAdConfigId, details?.aiName ?: "").also {
                        // A boost inside the fragment also refreshes this page's details.
                        it.onIntimacyBoostSuccess = { viewModel.details(aiAdConfigId) }
                    }).commit()
            }
            // Albums and moments are fetched again on every selection of their tab.
            2 -> viewModel.albums(aiAdConfigId)
            3 -> viewModel.moments(aiAdConfigId)
        }
    }

    /** Asks first; a confirmed unlock plays a reward ad, a dismissed ask shows an interstitial. */
    private fun confirmMomentsUnlock() {
        // Set by the confirm callback so that the dismiss listener skips the interstitial after a
        // confirmation.
        var confirmed = false
        TipDialog3(this, getString(R.string.role_moments_unlock), getString(R.string.role_watch)).apply {
            tipListener = RoleCenterConfirmTipListener(this, {
                confirmed = true
                val groupId = AdIdGenerator.generateIdForAdGroupId()
                // The groupId is shared between the reward ad and momentsUnlock; the last argument
                // here is false rather than App.isVIP().
                AdShowManager.showRewardAd(this@RoleCenterActivity, UnlockFriendLookAdsDelegate(groupId, this@RoleCenterActivity,
                    adsViewModel, AdTrigger.AI_FRIEND_UNLOCK.value, loadingDialog) { viewModel.momentsUnlock(aiAdConfigId, groupId) }, false)
            }, this@RoleCenterActivity)
            setOnDismissListener {
                // Closing the question without confirming shows an interstitial.
                if (!confirmed) AdShowManager.showIntersAd(this@RoleCenterActivity,
                    UnlockFriendCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())
            }
        }.show()
    }

    companion object {
        /** The id of a custom role deleted here, which the role lists drop once. */
        var deletedRoleId: String? = null

        /**
         * Returns the pending id and clears it, so a second call returns null until another id is
         * recorded.
         */
        fun consumeDeletedRoleId(): String? = deletedRoleId.also { deletedRoleId = null }
    }
}
