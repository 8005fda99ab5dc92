/*
 * A reward ad delegate for the two-role chat that records whether a valid reward was granted. When
 * the ad closes, it logs a completion or failure behaviour event through the activity's view
 * model. A valid onReward has to arrive before onAdClose for the completion event to be logged;
 * otherwise the close is counted as a failure.
 */
package com.melrano.count.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class UnlockRewardAdDelegate(adGroupId: String, rewardType: Int, private val activity: TwoChatActivity,
                             model: AdsViewModel, trigger: String, dialog: LoadingDialog?, onResult: ((Boolean) -> Unit)?) : RewardAdStateDelegate(model, trigger, adGroupId, false, rewardType, dialog, onResult) {
    // Set once a valid reward has been granted
    var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The base close handling runs before the event is logged.
        super.onAdClose(adEcpmInfo, transId)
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

    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag as it is, so an earlier valid reward still counts.
        // Nothing resets the flag.
        if (isRewardValid) {
            isComplete = true
        }
    }
}
