/*
 * Reward-ad delegate for the chat unlock dialog that lets the base class handle the close first.
 * It then logs a completion or failure behaviour event on the activity's view model, choosing by
 * the base class's isRewardArrived(). Only on failure does it also ask NewUserGiftManage for the
 * gift dialog.
 */
package com.melrano.count.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.manage.NewUserGiftManage
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

internal class ChatUnlockRewardDelegate(
    adGroupId: String,
    private val activity: ThereChatActivity,
    adsViewModel: AdsViewModel, trigger: String,
    loadingDialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) :
    RewardAdStateDelegate(adsViewModel, trigger, adGroupId, false, 1, loadingDialog, onResult) {
    override fun onAdClose(ecpmInfo: AdEcpmInfo?, thirdTransId: String?) {
        // super runs first, so the base close handling finishes before the outcome is read and
        // logged.
        super.onAdClose(ecpmInfo, thirdTransId)
        // The outcome comes from the base class's isRewardArrived(), not from a flag kept here.
        if (isRewardArrived()) {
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

            // Only the failure path does this, tagging the request with the "ad_fail_chat" source
            // string.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
        }
    }

}
