package com.melrano.count.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.task.TaskData
import com.melrano.count.databinding.ActivityTaskBinding
import com.melrano.count.ui.adapter.TaskAdapter
import com.melrano.count.viewmodel.TaskViewModel
import kotlin.jvm.internal.Ref

/**
 * The task centre. An AD task pays for each reward ad watched to the end, up to its daily limit; a
 * REFERRAL task pays for the invited friends not yet rewarded once its ads are watched, and with
 * none it opens the invite page.
 */
class TaskActivity : BaseActivity<ActivityTaskBinding, TaskViewModel>() {

    private val adapter = TaskAdapter { doTask(it) }
    /** Referral ads watched toward the next referral reward, all in [referralGroupId]. */
    private var referralAds = 0
    private var referralGroupId = AdIdGenerator.generateIdForAdGroupId()

    override fun getViewBinding() = ActivityTaskBinding.inflate(layoutInflater)

    override fun getViewModelClass() = TaskViewModel::class.java

    override fun initObserver() {
        viewModel.taskListResult.observe(this) { adapter.setData(it) }
        viewModel.taskRewardResult.observe(this) {
            ToastUtil.showMessage("获得${it.rewardCoin}心动币")
            viewModel.taskList()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        viewModel.taskList()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.adventure.setOnClickListener { startActivity(Intent(this, AdventureActivity::class.java)) }
        binding.luckyWheel.setOnClickListener { startActivity(Intent(this, LuckyWheelActivity::class.java)) }
    }

    private fun doTask(task: TaskData) {
        when {
            task.type == AD && task.progress >= task.limit -> ToastUtil.showMessage("今日任务已完成")
            task.type == AD -> playRewardAd { ok, eventId ->
                if (ok) viewModel.adCompletion(eventId) else ToastUtil.showMessage("广告未看完，未获得奖励")
            }
            task.type == REFERRAL && task.progress <= 0 -> startActivity(Intent(this, InviteActivity::class.java))
            task.type == REFERRAL -> playReferralAd(task)
        }
    }

    /** One reward ad; [onResult] hears once whether it was watched to the end, with the ad group id as the event. */
    private fun playRewardAd(onResult: (Boolean, String) -> Unit) {
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        val notified = Ref.BooleanRef()
        val notifyOnce: (Boolean) -> Unit = { ok ->
            if (!notified.element) {
                notified.element = true
                dismissLoadingDialog()
                onResult(ok, groupId)
            }
        }
        showLoadingDialog()
        AdShowManager.showRewardAd(this, PlayRewardAdDelegate(groupId, notifyOnce, this, notified, App.adsViewModel,
            AdTrigger.AI_TASK_REWARD.value, loadingDialog, notifyOnce), App.isVIP)
    }

    /** The referral task's ads: all but the last count up, the last one claims the reward. */
    private fun playReferralAd(task: TaskData) {
        showLoadingDialog()
        if (referralAds + 1 < task.adCount) {
            AdShowManager.showRewardAd(this, PlayAdForTaskAdDelegate(referralGroupId, App.adsViewModel, AdTrigger.AI_TASK_REWARD.value, loadingDialog) { ok ->
                if (ok) ToastUtil.showMessage("再看${task.adCount - ++referralAds}个广告即可领取")
            }, App.isVIP)
        } else {
            AdShowManager.showRewardAd(this, ShowReferralRewardAdDelegate(referralGroupId, this, App.adsViewModel,
                AdTrigger.AI_TASK_REWARD.value, task.adCount, loadingDialog), App.isVIP)
            referralAds = 0
            referralGroupId = AdIdGenerator.generateIdForAdGroupId()
        }
    }

    private companion object {
        const val AD = "AD"
        const val REFERRAL = "REFERRAL"
    }
}
