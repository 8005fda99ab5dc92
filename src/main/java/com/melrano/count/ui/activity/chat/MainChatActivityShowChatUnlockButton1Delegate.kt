/*
 * Reward-ad state for the chat unlock dialog's first button, passing 1 where the sibling delegates
 * pass 0. After the base close handling it asks isRewardArrived() and passes either the completed
 * or the failed unlock to behaviorAdd; on failure it also offers the new-user gift dialog.
 */
package com.melrano.count.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.manage.NewUserGiftManage
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class MainChatActivityShowChatUnlockButton1Delegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 1, dialog, onResult) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // Decides by isRewardArrived() rather than its own flag, unlike
        // MainChatActivityShowUnlockSureDelegate, which tracks onReward validity.
        if (isRewardArrived()) {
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
            // Called only on the failure path, with the source label ad_fail_chat.
            NewUserGiftManage.showGiftDialogIfPurchasable(
                activity,
                "ad_fail_chat"
            )
        }
    }
}
