/*
 * Shows the adventure stages from SignViewModel as one row each, with a button chosen by status. A
 * not-yet-started stage opens the role and friend picker, a RUNNING one plays a reward ad to speed
 * it up, and a CLAIMABLE one claims its coins. Each status result rebuilds the rows and restarts a
 * single countdown to the earliest end among running stages. playRewardAd guards its result so the
 * callback and the loading-dialog dismissal happen once, even if the delegate reports twice. The
 * timer is cancelled on destroy.
 */
package com.melrano.count.ui.activity

import androidx.core.view.isVisible
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.activity.AdventureStageData
import com.melrano.count.data.model.remote.activity.InviteUserData
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ActivityAdventureBinding
import com.melrano.count.databinding.ItemTaskBinding
import com.melrano.count.ui.dialog.AdventrueAddRoleDialog
import com.melrano.count.viewmodel.SignViewModel
import kotlin.jvm.internal.Ref

/**
 * The adventure: a stage sets off with the AI roles and invited friends picked in
 * AdventrueAddRoleDialog, runs for its time (the nearest end counts down on top, and a reward ad
 * speeds a stage up) and then pays its coins once claimed.
 */
class AdventureActivity : BaseActivity<ActivityAdventureBinding, SignViewModel>() {

    /**
     * The stage list last shown; only updateStageCountdown and markExpiredStagesClaimable replace
     * it, and the setter is private.
     */
    var currentStages: List<AdventureStageData> = emptyList()
        private set
    /**
     * At most one countdown runs at a time; it is cancelled before a new one starts and when the
     * activity is destroyed.
     */
    private var timer: AdventureCountdownTimer? = null

    override fun getViewBinding() = ActivityAdventureBinding.inflate(layoutInflater)

    override fun getViewModelClass() = SignViewModel::class.java

    override fun initObserver() {
        // Every status result clears and redraws the rows and replaces the timer.
        viewModel.adventureStatusResult.observe(this, AdventureObserverAdapter { updateStageCountdown(it.stages) })
        viewModel.adventureClaimResult.observe(this, AdventureObserverAdapter { ToastUtil.showMessage("获得${it}心动币") })
        viewModel.errorState.observe(this, AdventureObserverAdapter { ToastUtil.showMessage(it) })
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        AdShowManager.showNativeAd(this, binding.nativeAdView, AdventureNativeAdDelegate(App.adsViewModel, AdTrigger.AI_ADVENTURE.value), App.isVIP)
        // No rows appear until this first status call answers.
        viewModel.adventureStatus()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Stops the countdown so it no longer ticks against this destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    fun formatCountdown(millis: Long): String {
        // Negative values clamp to zero, and the rest splits into hours, minutes and seconds:
        // 3723500 ms is 3723 s, shown as 01:02:03. Hours do not wrap at 24, so 90000 s shows as
        // 25:00:00.
        val seconds = millis.coerceAtLeast(0) / 1000
        return "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** Running stages past their end are claimable here before the backend's next status says so. */
    fun markExpiredStagesClaimable() {
        val now = System.currentTimeMillis()
        // Only currentStages changes; the rows on screen are not redrawn by this method.
        currentStages = currentStages.map { if (it.status == RUNNING && it.endTime <= now) it.copy(status = CLAIMABLE) else it }
    }

    /** Lists [stages] and counts down to the nearest end of a running one (at least a second, as the clocks may differ). */
    fun updateStageCountdown(stages: List<AdventureStageData>) {
        currentStages = stages
        // Old rows are removed first so that repeated updates don't stack duplicates.
        binding.stageList.removeAllViews()
        stages.forEach { stage ->
            val row = ItemTaskBinding.inflate(layoutInflater, binding.stageList, true)
            row.title.text = stage.title
            row.desc.text = getString(R.string.adventure_desc, stage.aiLimit, stage.friendLimit,
                formatCountdown(stage.durationSeconds * 1000L), stage.rewardCoin)
            // Any status other than the three constants, such as a stage not yet started, gets the
            // go button.
            row.action.setText(when (stage.status) {
                RUNNING -> R.string.adventure_speed_up
                CLAIMABLE -> R.string.adventure_claim
                CLAIMED -> R.string.adventure_claimed
                else -> R.string.adventure_go
            })
            // Only claimed rows are disabled; every other row reacts to clicks through act.
            row.action.isEnabled = stage.status != CLAIMED
            row.action.setOnClickListener { act(stage) }
        }
        timer?.cancel()
        // The earliest endTime among RUNNING stages only; null when none is running, which hides
        // the countdown and starts no timer.
        val end = stages.filter { it.status == RUNNING }.minOfOrNull { it.endTime }
        binding.tvCountdown.isVisible = end != null
        if (end != null) {
            // The remaining time is floored at 1000 ms: an end that passed 500 ms ago gives -500
            // and starts the timer at 1000.
            timer = AdventureCountdownTimer((end - System.currentTimeMillis()).coerceAtLeast(1000), this, end).also { it.start() }
        }
    }

    private fun act(stage: AdventureStageData) {
        when (stage.status) {
            // A speed-up is requested only when the ad reports a full view, and the ad's group id
            // goes with it.
            RUNNING -> playRewardAd { ok, groupId ->
                if (ok) viewModel.adventureSpeedUp(stage.stageId, groupId) else ToastUtil.showMessage("广告未看完，未能加速")
            }
            CLAIMABLE -> viewModel.adventureClaim(stage.stageId)
            CLAIMED -> {}
            else -> AdventrueAddRoleDialog(this, stage.aiIds, stage.friendIds, stage.aiRequired, stage.aiLimit,
                stage.friendRequired, stage.friendLimit).apply {
                // The picker is given the stage's current AI and friend ids and its required and
                // limit counts; on confirm the chosen ids are sent as strings.
                tipListener = object : AdventrueAddRoleDialog.TipListener {
                    override fun onConfirm(roles: List<AIDetailsData>, friends: List<InviteUserData>) {
                        viewModel.adventureStart(stage.stageId, roles.map { it.id.toString() }, friends.map { it.userId.toString() })
                    }

                    // Closing the picker starts nothing.
                    override fun close() {}
                }
            }.show()
        }
    }

    /** One reward ad; [onResult] hears once whether it was watched to the end, with its ad group id. */
    private fun playRewardAd(onResult: (Boolean, String) -> Unit) {
        // A fresh ad group id for each play; it goes both to the delegate and to onResult.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        // The same flag object is also handed to the delegate, next to notifyOnce.
        val notified = Ref.BooleanRef()
        // The first call wins: it sets the flag, closes the loading dialog and reports. Later
        // calls do nothing, so a delegate that reports both success and failure still produces one
        // result.
        val notifyOnce: (Boolean) -> Unit = { ok ->
            if (!notified.element) {
                notified.element = true
                dismissLoadingDialog()
                onResult(ok, groupId)
            }
        }
        // Opened before the ad starts; only notifyOnce closes it.
        showLoadingDialog()
        // notifyOnce is passed in two of the delegate's parameters; both are guarded by the same
        // flag.
        AdShowManager.showRewardAd(this, AdventureRewardAdDelegate(groupId, notifyOnce, notified, App.adsViewModel,
            AdTrigger.AI_ADVENTURE.value, loadingDialog, notifyOnce), App.isVIP)
    }

    /**
     * Compared with stage.status by exact string equality; any other value falls to the default
     * branches.
     */
    private companion object {
        const val RUNNING = "RUNNING"
        const val CLAIMABLE = "CLAIMABLE"
        const val CLAIMED = "CLAIMED"
    }
}
