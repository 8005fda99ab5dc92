/*
 * Reward-ad state for the renewal unlock dialog. onReward sets isComplete on a valid reward. After
 * the base handling, onAdClose uses that flag to pass either a completed or a failed unlock to
 * behaviorAdd. It sends the same labels as MainChatActivityShowChatUnlockButton1Delegate, but it
 * decides by onReward validity instead of isRewardArrived() and shows no gift dialog on failure.
 */
package com.melrano.count.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * lookAdNum is forwarded to the base, not a fixed 0 or 1.
 */
class MainChatActivityShowUnlockSureDelegate(
    adGroupId: String,
    lookAdNum: Int,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, lookAdNum, dialog, onResult) {

    /**
     * Starts false, so closing the ad without any valid onReward is recorded as a failure.
     */
    var isComplete = false

    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)

        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The base onAdClose runs before this check, and the flag is never reset here.
        if (isComplete) {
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
