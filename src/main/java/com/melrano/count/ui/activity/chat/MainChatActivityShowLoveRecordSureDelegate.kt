/*
 * Reward-ad state for the love record unlock ad. After the base close handling it passes a failure
 * to behaviorAdd when isRewardArrived() is false; a successful reward leads to nothing here.
 */
package com.melrano.count.ui.activity.chat

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

class MainChatActivityShowLoveRecordSureDelegate(
    adGroupId: String,
    private val activity: MainChatActivity,
    model: AdsViewModel,
    triggerValue: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, triggerValue, adGroupId, false, 0, dialog, onResult) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // The detail label embeds the character's id and name. If aIDetailsData is null, both
        // print as null, so the label ends in -null-null.
        if (!isRewardArrived()) {
            activity.viewModel.behaviorAdd(
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.value,
                "other",
                "other",
                "单人聊天页",
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                BehaviorTrigger.AI_LOVE_RECORD_EVENT.desc,
                "恋爱记录解锁失败-${activity.aIDetailsData?.id}-${activity.aIDetailsData?.aiName}",
                "首页",
                ""
            )
        }
    }
}
