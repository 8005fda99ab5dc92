/*
 * Rewarded-video delegate that calls addCount on the activity's open-VIP dialog when an ad closes
 * after a valid reward. It passes type, or 0 when type is null. onReward only records the outcome
 * in isComplete, and onResult goes straight to the base class.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.activity.chat.MainChatActivity
import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatShowOpenVipLookAdsDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    private val type: Int?,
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
     * Nothing here resets it, so the first valid reward keeps it true.
     */
    private var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            // If openVipDialog is null at close time, the safe call skips the count.
            activity.openVipDialog?.addCount(type ?: 0)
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
