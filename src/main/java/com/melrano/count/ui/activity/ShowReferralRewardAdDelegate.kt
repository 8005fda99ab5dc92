/*
 * When a referral reward video closes after its reward has arrived, sends a transaction id to the
 * activity's view model as a referral completion. The count argument becomes the base class's
 * lookAdNum.
 */
package com.melrano.count.ui.activity

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * 激励视频广告专用委托类
 *
 * 职责：处理激励视频的加载、展示、奖励和关闭回调
 */
class ShowReferralRewardAdDelegate(
    adGroupId: String,
    private val activity: TaskActivity,
    model: AdsViewModel,
    adPosId: String,
    count: Int,
    dialog: LoadingDialog
) : RewardAdStateDelegate(model, adPosId, adGroupId, lookAdNum = count, loadingDialog = dialog) {

    /**
     * 广告关闭时回调
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        if(!isRewardArrived) return // 没有领取奖励
        // 有广告唯一 ID 时优先使用它
        val transId = adEcpmInfo?.adUniqueId ?: transId
        // If both the ad's unique id and the callback's id are null or empty, the completion call
        // is skipped.
        if (!transId.isNullOrEmpty()) {
            activity.viewModel.referralAdCompletion(transId)
        }
    }
}
