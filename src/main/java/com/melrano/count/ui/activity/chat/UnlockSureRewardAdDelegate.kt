/*
 * Reward ad delegate for the unlock confirmation that keeps its own completion flag. onReward sets
 * the flag when the reward is valid, and onAdClose reads it to log a completed or failed unlock
 * behavior for GroupChatActivity. Unlike the chat unlock delegate, the caller supplies the reward
 * type, and no gift dialog follows a failure.
 */
package com.melrano.count.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class UnlockSureRewardAdDelegate(
    adGroupId: String,
    rewardType: Int,
    private val activity: GroupChatActivity, adsViewModel: AdsViewModel, trigger: String,
    loadingDialog: LoadingDialog,
    success: (Boolean) -> Unit
) : RewardAdStateDelegate(adsViewModel, trigger, adGroupId, false, rewardType, loadingDialog, success) {
    // Set once a valid reward has been delivered.
    var isComplete = false

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        // The base reward handling runs whether or not the reward is valid.
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // isComplete is never reset, so once a valid reward arrives, this instance logs completion
        // on every later close.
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
