/*
 * Reward-ad delegate whose reward type is chosen by the caller. It keeps its own completion flag,
 * which is set by a valid reward callback. On close, after the base handling, it logs either the
 * completion or the failure behaviour event on the activity's view model. Unlike
 * ChatUnlockRewardDelegate, it shows no gift dialog on failure.
 */
package com.melrano.count.ui.activity.chat

import android.os.Bundle
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

internal class UnlockRewardDelegate(
    adGroupId: String,
    rewardType: Int,
    private val activity: ThereChatActivity,
    adsViewModel: AdsViewModel, trigger: String,
    loadingDialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) :
    RewardAdStateDelegate(
        adsViewModel,
        trigger,
        adGroupId,
        false,
        rewardType,
        loadingDialog,
        onResult
    ) {
    /**
     * Starts false and is only ever set to true, never reset. Once a valid reward arrives, every
     * later close on this instance logs completion.
     */
    var isComplete = false
    override fun onReward(
        ecpmInfo: AdEcpmInfo?,
        thirdTransId: String?,
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        super.onReward(ecpmInfo, thirdTransId, isRewardValid, rewardType, extraInfo)
        // An invalid reward leaves the flag unchanged, so a close that follows it logs failure.
        if (isRewardValid) isComplete = true
    }

    override fun onAdClose(ecpmInfo: AdEcpmInfo?, thirdTransId: String?) {
        super.onAdClose(ecpmInfo, thirdTransId)
        // This reads the local flag rather than the base class's isRewardArrived().
        if (isComplete) {
            // 续费解锁完成
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁视频完成",
                "",
                "",
                "首页",
                ""
            )
        } else {
            // 续费解锁失败
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                "other",
                "other",
                "续费解锁弹窗",
                "解锁失败",
                "",
                "",
                "首页",
                ""
            )
        }
    }

}
