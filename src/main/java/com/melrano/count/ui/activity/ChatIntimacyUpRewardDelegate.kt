/*
 * Records whether a rewarded video reported a valid reward. When the ad closes after one, it sets
 * the chat activity's isRewardUp and asks the activity's view model to add intimacy for
 * aiAdConfigId, tagged "reward_video". A close with no valid reward leaves the activity untouched.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Reward delegate built with isPreAd = false; any reward is granted only when the ad closes.
 */
class ChatIntimacyUpRewardDelegate(
    private val activity: MainChatActivity,
    model: AdsViewModel,
    adPosition: String,
    dialog: LoadingDialog,
) :
    RewardAdStateDelegate(model, adPosition, isPreAd = false, loadingDialog = dialog) {
    /**
     * Only onReward sets this, and nothing here clears it, so once true it stays true for this
     * instance.
     */
    private var isComplete = false
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(
            adEcpmInfo,
            transId,
            isRewardValid,
            rewardType,
            extraInfo
        )
        if (isRewardValid) {
            isComplete = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // False when onReward never saw isRewardValid = true.
        if (isComplete) {
            activity.isRewardUp=true
            activity.viewModel.aiIntimacyAdd(activity.aiAdConfigId, "reward_video")
        }
    }


}
