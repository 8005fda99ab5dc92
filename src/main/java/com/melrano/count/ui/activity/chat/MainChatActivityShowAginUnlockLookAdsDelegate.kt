/*
 * Reward-ad state for the unlock-again dialog. onReward sets isComplete when the reward is valid.
 * After the base handling, onAdClose uses that flag to add intimacy for the current character with
 * the label reward_video, request its detail again and dismiss the dialog.
 */
package com.melrano.count.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class MainChatActivityShowAginUnlockLookAdsDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    private val aginUnlockDialog: AginUnlockDialog,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, onResult) {
    /**
     * Set only in onReward and never cleared here, so it stays true once a valid reward has
     * arrived.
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
        // Skipped when the activity is finishing or destroyed, or when no valid reward came; the
        // dialog then stays open.
        if (!activity.isFinishing && !activity.isDestroyed && isComplete) {
            activity.viewModel.aiIntimacyAdd(
                activity.aiAdConfigId,
                "reward_video"
            )
            activity.viewModel.characterDetail(activity.aiAdConfigId)
            aginUnlockDialog.dismiss()
        }
    }
}
