/*
 * Rewarded-video delegate that dismisses the retain dialog when an ad closes after a valid reward.
 * The dialog is reached through a Ref.ObjectRef, so the one dismissed is whatever element holds
 * when onAdClose runs, not when the delegate was built.
 */
package com.melrano.count.ui.activity

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.ui.dialog.chat.RetainDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

class ChatShowRetainLookAdsDelegate(
    adGroupId: String,
    private val retainDialog: Ref.ObjectRef<RetainDialog>,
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
     * Only ever set to true, so it stays set once a valid reward arrives.
     */
    private var isComplete = false
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if (isComplete) {
            // dismiss is called directly on element, so element has to be set before the ad
            // closes. A close with no valid reward leaves the dialog open.
            retainDialog.element.dismiss()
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
