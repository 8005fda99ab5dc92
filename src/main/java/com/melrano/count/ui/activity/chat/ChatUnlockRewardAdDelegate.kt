/*
 * Reward ad delegate for the chat unlock dialog. After the base close handling, it logs either a
 * completed or a failed unlock behavior for GroupChatActivity, depending on isRewardArrived.
 */
package com.melrano.count.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.manage.NewUserGiftManage
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatUnlockRewardAdDelegate(
    adGroupId: String,
    private val activity: GroupChatActivity,
    adsViewModel: AdsViewModel,
    trigger: String,
    loadingDialog: LoadingDialog,
    success: (Boolean) -> Unit,
) : RewardAdStateDelegate(adsViewModel, trigger, adGroupId, false, 1, loadingDialog, success) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // The base close handling runs before anything is logged.
        super.onAdClose(adEcpmInfo, transId)
        // isRewardArrived comes from the base class, and a close without it counts as a failed
        // unlock.
        if (isRewardArrived) {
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
            // Only the failure path offers the new-user gift dialog, tagged with the source
            // ad_fail_chat.
            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
        }
    }

}
