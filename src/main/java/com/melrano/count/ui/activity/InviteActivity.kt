/*
 * Shows the invite page: the user's profile, invite code, invite and coin totals, a horizontal row
 * of reward tiers, and banners. initData sets up the tier list and sends the view model requests,
 * and the observers in initObserver fill the views as each result arrives. The share panel result
 * is kept in sharePanel, and both copying the code and sharing read it from there. Claiming a tier
 * calls inviteClaimTier, and that result triggers a reload of inviteActivity, which rebuilds the
 * tier list with new statuses.
 */
package com.melrano.count.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.CustomerUtils
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.activity.InviteSharePanelData
import com.melrano.count.data.model.remote.activity.InviteTierData
import com.melrano.count.data.model.remote.system.BannerConfigData
import com.melrano.count.databinding.ActivityInviteBinding
import com.melrano.count.manage.AnnouncementJumpManage
import com.melrano.count.manage.PageEventTrack
import com.melrano.count.manage.TrackPage
import com.melrano.count.ui.adapter.InviteRewardAdapter
import com.melrano.count.ui.adapter.InviteRewardBean
import com.melrano.count.ui.dialog.InviteDialog
import com.melrano.count.viewmodel.TaskViewModel

class InviteActivity : BaseActivity<ActivityInviteBinding, TaskViewModel>() {

    companion object {
        /**
         * Server tier status strings. toRewardBean turns CLAIMABLE into adapter code 1, CLAIMED
         * into 2, and any other value into 0.
         */
        private const val TIER_STATUS_CLAIMABLE = "CLAIMABLE"
        private const val TIER_STATUS_CLAIMED = "CLAIMED"
    }

    private val rewardAdapter = InviteRewardAdapter()
    /**
     * The same list object is cleared, refilled and passed to the adapter on every submit.
     */
    private val rewardList = mutableListOf<InviteRewardBean>()

    /**
     * Latest share panel result. It stays null until inviteSharePanelResult first emits, and
     * doShare and the copy button check it before use.
     */
    private var sharePanel: InviteSharePanelData? = null
    /**
     * Invited count from the latest activity result, passed to the adapter together with the
     * tiers.
     */
    private var currentInviteCount: Int = 0

    override fun getViewBinding() = ActivityInviteBinding.inflate(layoutInflater)
    override fun getViewModelClass() = TaskViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.userInfoResult.observe(this) {
            GlideUtil.loadCircleImage(this, it.avatarUrl, binding.avatar)
            binding.nickName.text = it.nickname
            binding.uid.text = "UID：${it.id}"
            GlideUtil.loadAvatarFrame(this, it.avatarFrameUrl, it.hasExclusiveAvatarFrame == true, binding.avatarFrame)
        }

        viewModel.inviteSharePanelResult.observe(this) {
            sharePanel = it
            // A null code shows only the label prefix, with nothing after it.
            binding.inviteCode.text = "邀请码：${it.inviteCode.orEmpty()}"
        }

        viewModel.inviteActivityResult.observe(this) {
            // This must be set before submitRewardList below, because that call reads
            // currentInviteCount.
            currentInviteCount = it.invitedCount
            binding.inviteCount.text = it.invitedCount.toString()
            binding.coinCount.text = it.earnedCoin.toString()
            // A null or blank description leaves the rule text that is already shown.
            val desc = it.inviteDesc?.takeIf { text -> text.isNotBlank() }
            if (desc != null) {
                binding.ruleContent.text = desc
            }
            val rewards = it.tiers.map { tier -> tier.toRewardBean() }
            submitRewardList(rewards)
        }

        viewModel.inviteClaimTierResult.observe(this) {
            if (it.alreadyClaimed) {
                ToastUtil.showMessage("该档位奖励已领取")
            } else {
                ToastUtil.showMessage("领取成功，获得${it.rewardCoin}心动币")
            }
            // Reloads the activity data whether or not the tier was already claimed, so counts and
            // tier statuses refresh.
            viewModel.inviteActivity()
        }

        viewModel.bannerListResult.observe(this) { banners ->
            if (banners.isNotEmpty()) {
                binding.bannerView.visibility = View.VISIBLE
                binding.bannerView.setData(banners)
                // The click listener is set again on every non-empty emission.
                binding.bannerView.setOnBannerClickListener { banner ->
                    onBannerClick(banner)
                }
            } else {
                binding.bannerView.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        super.initData()
        // The list and adapter are set up before the requests go out, so their results have
        // somewhere to land.
        setupWindowInsetsForTopBar()
        initRewardList()
        viewModel.findUserInfo()
        loadInviteData()
        viewModel.bannerList("invite")
    }

    /**
     * banner点击事件
     * banner: banner对象
     */
    private fun onBannerClick(banner: BannerConfigData) {
        val jumpUrl = banner.jumpUrl
        if (jumpUrl.isNullOrEmpty()) return

        // Only the external jump type with a URL containing "http" opens a viewer intent.
        // Everything else, including an external type without http, goes to
        // AnnouncementJumpManage.
        if (banner.jumpType == "external" && jumpUrl.contains("http")) {
            try {
                // startActivity throws when no app can handle the URI. The broad catch turns that
                // into a toast.
                startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(jumpUrl)))
            } catch (e: Exception) {
                ToastUtil.showMessage("未安装浏览器或不支持该操作")
            }
        } else {
            AnnouncementJumpManage.jump(this, jumpUrl)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.customerService.setOnClickListener { CustomerUtils.onLineCustomer(this) }
        // This top-bar view opens FeedbackActivity. The invite dialog is opened by shareBtn below.
        binding.share.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }

        // 发布邀请
        binding.shareBtn.setOnClickListener { doShare() }

        binding.copyInviteCode.setOnClickListener {
            // If the panel or its code is null, the code is taken from the displayed text with the
            // label removed. For example, "邀请码：AB12" gives "AB12".
            val code = sharePanel?.inviteCode ?: binding.inviteCode.text.toString().replace("邀请码：", "")
            // A blank code means nothing has loaded yet, so nothing is tracked or copied.
            if (code.isBlank()) {
                ToastUtil.showMessage("邀请码加载中，请稍后重试")
                return@setOnClickListener
            }
            PageEventTrack.track(TrackPage.INVITE, BehaviorTrigger.PAGE_EVENT_INVITE_COPY_CODE, "userClick", content = "invite_code=$code")
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("invite_code", code))
            ToastUtil.showMessage("邀请码已复制")
        }
    }

    private fun initRewardList() {
        rewardAdapter.setOnRewardActionListener(object : InviteRewardAdapter.OnRewardActionListener {
            override fun onClaimClick(position: Int, bean: InviteRewardBean) {
                claimReward(position, bean)
            }
        })
        // Tiers scroll sideways. Setting itemAnimator to null stops change animations each time
        // the list is resubmitted.
        binding.rvReward.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvReward.adapter = rewardAdapter
        binding.rvReward.itemAnimator = null
    }

    private fun loadInviteData() {
        viewModel.inviteSharePanel()
        viewModel.inviteActivity()
    }

    private fun submitRewardList(list: List<InviteRewardBean>) {
        rewardList.clear()
        rewardList.addAll(list)
        rewardAdapter.setData(rewardList, currentInviteCount)
    }

    private fun claimReward(position: Int, bean: InviteRewardBean) {
        // Only status 1, the mapped CLAIMABLE, sends a claim request. Status 0 and 2 do nothing.
        if (bean.status != 1) return  // 不可领取状态直接静默返回
        PageEventTrack.track(TrackPage.INVITE, BehaviorTrigger.PAGE_EVENT_INVITE_CLAIM_REWARD, "userClick", content = "tier_id=${bean.tierId};amount=${bean.coin}")
        viewModel.inviteClaimTier(bean.tierId)
    }

    private fun InviteTierData.toRewardBean(): InviteRewardBean {
        // For example, "CLAIMED" maps to 2, while a status outside the two constants maps to 0.
        val status = when (this.status) {
            TIER_STATUS_CLAIMABLE -> 1
            TIER_STATUS_CLAIMED -> 2
            else -> 0
        }
        return InviteRewardBean(rewardCoin, needCount, status, tierId)
    }

    private fun doShare() {
        val panel = sharePanel
        // With no panel yet, a new request is sent and the method returns. The user has to tap
        // again once the panel arrives.
        if (panel == null) {
            ToastUtil.showMessage("分享数据加载中，请稍后重试")
            viewModel.inviteSharePanel()
            return
        }

        val code = panel.inviteCode.orEmpty()
        // A null or blank landing URL falls back to the invite code, so the dialog always gets a
        // non-null second string.
        val landingUrl = panel.landingUrl?.takeIf { it.isNotBlank() } ?: code

        PageEventTrack.track(TrackPage.INVITE, BehaviorTrigger.PAGE_EVENT_INVITE_ENTER_SHARE_DETAIL, "userInto", content = "target=分享面板")
        InviteDialog(this, code, landingUrl).apply {
            // Both dialog callbacks are left empty, so closing or completing the dialog changes
            // nothing on this page.
            tipListener = object : InviteDialog.TipListener {
                override fun close() { }
                override fun complete() { }
            }
        }.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 将权限结果转交给邀请弹窗处理
        InviteDialog.onStoragePermissionResult(requestCode, grantResults)
    }
}
