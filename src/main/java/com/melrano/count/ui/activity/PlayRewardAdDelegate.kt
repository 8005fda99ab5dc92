/*
 * Relays a reward video's outcome to a TaskActivity caller. A load error reports false. On close,
 * the shared notified flag and the base class's isRewardArrived decide between reporting false,
 * reporting true, or reporting nothing.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlin.jvm.internal.Ref

/**
 * 激励视频广告专用委托类
 *
 * 职责：处理激励视频的加载、展示、奖励和关闭回调
 */
class PlayRewardAdDelegate(
    adGroupId: String,
    private val notifyOnce: (Boolean) -> Unit,
    private val activity: TaskActivity,
    private val notified: Ref.BooleanRef,
    model: AdsViewModel,
    adPosId: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, adPosId, adGroupId, loadingDialog = dialog, onResult = onResult) {

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        super.onAdLoadError(errorCode, errorMsg)
        notifyOnce(false)
    }
    /**
     * 广告关闭时回调
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if(adEcpmInfo==null){
            activity.dismissLoadingDialog()
        }
        // Example: with the flag unset, a reward arrived and ECPM info present, this method
        // reports nothing. With the flag already set, it reports nothing in any case.
        if (!notified.element) {
            if (!isRewardArrived) {
                notifyOnce(false)
                return
            }
            if (adEcpmInfo==null){
                notifyOnce(true)
            }
        }
    }
}
