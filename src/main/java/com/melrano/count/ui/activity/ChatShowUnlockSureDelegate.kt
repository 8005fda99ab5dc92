/*
 * Rewarded-video delegate for the renewal unlock dialog that logs one behavior event on every ad
 * close. It logs a completion event if a valid reward was reported first, and a failure event
 * otherwise. Both events pass the same "other" fields, dialog name and home-page field, and differ
 * only in trigger and result label.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Unlike the other look-ads delegates, lookAdNum comes from rewardTimes instead of 0.
 */
class ChatShowUnlockSureDelegate(
    adGroupId: String,
    rewardTimes: Int,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adPosition: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(
    model,
    adPosition,
    adGroupId,
    false,
    lookAdNum = rewardTimes,
    loadingDialog = dialog,
    onResult = onResult
) {




    /**
     * Only ever set to true; onAdClose picks which event to log from it.
     */
    private var isComplete = false
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            // Logs AI_RENEW_ADS_DIALOG_COMPLETE with the "unlock video finished" label; the empty
            // strings are passed through unchanged.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                ""
            )

        } else {
            // Reached whenever no valid reward was reported before the close; it logs
            // AI_RENEW_ADS_DIALOG_FAIL with the "unlock failed" label.
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                ""
            )
        }
    }
}
