/*
 * Rewarded-video delegate for an ad group. onReward notes a valid reward. onAdClose then sets the
 * activity's isRewardUp and asks its view model to add intimacy for aiAdConfigId, tagged
 * "reward_video". onResult and the loading dialog go straight to the base class, with lookAdNum
 * fixed at 0.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatShowIntimacyLookAdsDelegate(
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
     * Only ever set to true, so once a valid reward arrives it stays set for this instance.
     */
    private var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Checked after the base close handling; a close with no valid reward grants nothing.
        if(isComplete) {
            activity.isRewardUp=true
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
