/*
 * Rewarded-video delegate that, when an ad closes after a valid reward, sets the activity's
 * isRewardUp and asks its view model to add intimacy for aiAdConfigId, tagged "reward_video".
 * onReward only records the outcome in isComplete.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * lookAdNum is fixed at 0 and the unnamed false follows adGroupId. No onResult is passed, so the
 * base class's default value for it applies.
 */
class ChatShowTimerLookAdsDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adPosition: String,
    dialog: LoadingDialog
) : RewardAdStateDelegate(
    model,
    adPosition,
    adGroupId,
    false,
    lookAdNum = 0,
    loadingDialog = dialog
) {

    private var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            activity.isRewardUp = true
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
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
        if (isRewardValid) {
            isComplete = true
        }
    }
}
