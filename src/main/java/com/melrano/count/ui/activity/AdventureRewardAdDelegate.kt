/*
 * Extends RewardAdStateDelegate for the adventure screen by reporting outcomes through notifyOnce
 * after the base handling. The notified flag is shared with the caller and tells whether a result
 * was already reported.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

internal class AdventureRewardAdDelegate(
    adGroupId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val notified: Ref.BooleanRef,
    model: AdsViewModel,
    placementId: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, placementId, adGroupId, false, 0, dialog, onResult) {
    override fun onAdLoadError(
        errorCode: Int,
        errorMsg: String
    ) {
        super.onAdLoadError(errorCode, errorMsg)
        // A load failure reports false once the base class has handled the error.
        notifyOnce(false)
    }

    override fun onAdClose(
        adEcpmInfo: AdEcpmInfo?,
        transId: String?
    ) {
        super.onAdClose(adEcpmInfo, transId)
        // Once the shared flag is set, a close reports nothing more. Otherwise, a close without
        // the reward reports false, and a rewarded close reports true only when adEcpmInfo is
        // null.
        if (notified.element) {
            return
        }
        if (!isRewardArrived()) {
            notifyOnce(false)
            return
        }
        if (adEcpmInfo == null) {
            notifyOnce(true)
        }
    }
}
