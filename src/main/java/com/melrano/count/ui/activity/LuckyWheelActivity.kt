/*
 * Shows the lucky-wheel state from SignViewModel and lets the user spin after watching a reward
 * ad. show draws the prize rows and the remaining count for both the first load and each draw
 * result. A draw also highlights the won prize and shows its title. spin wraps the ad result in a
 * once-only callback, so each ad requests at most one draw.
 */
package com.melrano.count.ui.activity

import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.activity.LuckyWheelData
import com.melrano.count.databinding.ActivityLuckyWheelBinding
import com.melrano.count.databinding.ItemLuckyWheelPrizeBinding
import com.melrano.count.viewmodel.SignViewModel
import kotlin.jvm.internal.Ref

/** The lucky wheel: a spin, after a reward ad, draws one of its prizes (coins go to the balance), a few a day. */
class LuckyWheelActivity : BaseActivity<ActivityLuckyWheelBinding, SignViewModel>() {

    /**
     * Row bindings in prize order, kept between updates so that a draw result reuses them.
     */
    private var prizes = listOf<ItemLuckyWheelPrizeBinding>()

    override fun getViewBinding() = ActivityLuckyWheelBinding.inflate(layoutInflater)

    override fun getViewModelClass() = SignViewModel::class.java

    override fun initObserver() {
        viewModel.luckyWheelResult.observe(this) { show(it) }
        viewModel.luckyWheelDrawResult.observe(this) { data ->
            show(data)
            // The won prize's index, found by prizeId; -1 when nothing matches, which leaves every
            // row unselected.
            val won = data.prizes.indexOfFirst { it.prizeId == data.prize?.prizeId }
            prizes.forEachIndexed { i, row -> row.root.isSelected = i == won }
            binding.result.text = getString(R.string.wheel_won, data.prize?.title)
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        AdShowManager.showNativeAd(this, binding.nativeAdView, LuckyWheelNativeAdDelegate(App.adsViewModel, AdTrigger.AI_LUCKY_WHEEL.value), App.isVIP)
        viewModel.luckyWheel()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.spin.setOnClickListener { spin() }
    }

    private fun show(data: LuckyWheelData) {
        // Rows are rebuilt only when the prize count changes; with the same count the existing
        // rows and their titles and icons stay.
        if (prizes.size != data.prizes.size) {
            binding.prizeGrid.removeAllViews()
            prizes = data.prizes.map { prize ->
                ItemLuckyWheelPrizeBinding.inflate(layoutInflater, binding.prizeGrid, true).apply {
                    prizeTitle.text = prize.title
                    GlideUtil.loadImage(this@LuckyWheelActivity, prize.icon, prizeIcon)
                }
            }
        }
        binding.leftCount.text = getString(R.string.wheel_left, data.leftCount)
        // At zero or fewer spins left, the spin button is disabled.
        binding.spin.isEnabled = data.leftCount > 0
    }

    /** A reward ad watched to the end spins the wheel once. */
    private fun spin() {
        // A new ad group id for each spin; it is the id sent with the draw request.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        val notified = Ref.BooleanRef()
        // The first report wins: it closes the loading dialog, then either requests a draw with
        // the group id or shows a toast. Later reports are ignored.
        val notifyOnce: (Boolean) -> Unit = { ok ->
            if (!notified.element) {
                notified.element = true
                dismissLoadingDialog()
                if (ok) viewModel.luckyWheelDraw(groupId) else ToastUtil.showMessage("广告未看完，未能抽奖")
            }
        }
        showLoadingDialog()
        // notifyOnce goes into two of the delegate's parameters; the notified flag guards both.
        AdShowManager.showRewardAd(this, LuckyWheelRewardAdDelegate(groupId, notifyOnce, notified, this, App.adsViewModel,
            AdTrigger.AI_LUCKY_WHEEL.value, loadingDialog, notifyOnce), App.isVIP)
    }
}
