/*
 * Rewarded-video delegate for an ad group. When an ad closes after a valid reward, it asks the
 * chat activity's view model to add intimacy for aiAdConfigId, tagged "reward_video". It does not
 * touch isRewardUp. onReward only records the outcome, lookAdNum is fixed at 0, and onResult goes
 * straight to the base class.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatShowAginUnlockLookAdsDelegate(
    adGroupId: String,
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
    lookAdNum = 0,
    loadingDialog = dialog,
    onResult = onResult
) {


    /**
     * Only ever set to true, so the first valid reward keeps it set for this instance.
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
        // A close with no valid reward grants nothing.
        if (isComplete) {
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
        }
    }
}
