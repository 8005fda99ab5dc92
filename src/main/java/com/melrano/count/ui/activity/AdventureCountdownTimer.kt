/*
 * Drives the countdown label in AdventureActivity, ticking once per second. When it finishes, it
 * marks stages claimable, redraws the stage countdowns and asks the view model for fresh adventure
 * status.
 */
package com.melrano.count.ui.activity

import android.os.CountDownTimer

internal class AdventureCountdownTimer(
    millisInFuture: Long,
    private val activity: AdventureActivity,
    private val targetTimeMillis: Long
) : CountDownTimer(millisInFuture, 1_000L) {

    /**
     * Remaining time comes from targetTimeMillis and the wall clock, not from millisUntilFinished.
     * A target 5,000 ms ahead therefore shows 5,000 ms even if ticks arrive late.
     */
    override fun onTick(millisUntilFinished: Long) {
        val restMillis = targetTimeMillis - System.currentTimeMillis()
        activity.binding.tvCountdown.text = activity.formatCountdown(restMillis)
    }

    override fun onFinish() {
        activity.binding.tvCountdown.text = activity.formatCountdown(0L)
        activity.markExpiredStagesClaimable()
        // toList passes a snapshot copy of currentStages rather than the live collection.
        activity.updateStageCountdown(activity.currentStages.toList())
        activity.viewModel.adventureStatus()
    }
}
