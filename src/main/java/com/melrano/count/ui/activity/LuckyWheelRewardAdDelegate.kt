/*
 * Lucky wheel reward ad delegate that reports success or failure through notifyOnce after the base
 * class has handled each event. A load error always reports failure. On close, it first checks the
 * shared notified flag, so no second result is sent once one has been reported.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

class LuckyWheelRewardAdDelegate(
    adGroupId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val notified: Ref.BooleanRef,
    private val activity: LuckyWheelActivity,
    model: AdsViewModel,
    adId: String,
    dialog: LoadingDialog,
    onFinish: (Boolean) -> Unit,
) : RewardAdStateDelegate(model, adId, adGroupId, false, 0, dialog, onFinish) {

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        notifyOnce(false)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // All close handling below is skipped once notified has been set.
        if (!notified.element) {
            if (adEcpmInfo == null) {
                activity.dismissLoadingDialog()
            }

            // The ad closed without a reward, so failure is reported whatever adEcpmInfo holds.
            if (!isRewardArrived()) {
                notifyOnce(false)
                return
            }

            // The reward arrived, but success is reported here only when adEcpmInfo is null. With
            // non-null info, this method reports nothing.
            if (adEcpmInfo == null) {
                notifyOnce(true)
            }
        }
    }
}
