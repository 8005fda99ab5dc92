/*
 * Reward-ad delegate for unlocking a friend feed: it passes the group, trigger, loading dialog and
 * reward callback to RewardAdStateDelegate, and on close logs a failure event when no reward
 * arrived.
 */
package com.melrano.count.ui.activity.role

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

internal class UnlockFriendLookAdsDelegate(
    adGroupId: String,
    private val activity: RoleCenterActivity,
    adsViewModel: AdsViewModel,
    adActionFrom: String,
    loadingDialog: LoadingDialog,
    rewardArrived: ((Boolean) -> Unit)
) : RewardAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adActionFrom,
    groupId = adGroupId,
    loadingDialog = loadingDialog,
    onResult = rewardArrived
) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // Base close handling runs first, then isRewardArrived() is checked; the failure event
        // carries the config id and AI name.
        super.onAdClose(adEcpmInfo, transId)
        if (!isRewardArrived()) {
            activity.viewModel.behaviorAdd(BehaviorTrigger.AI_FRIEND_EVENT.value, "other", "userClick", "精选页", BehaviorTrigger.AI_FRIEND_EVENT.desc, BehaviorTrigger.AI_FRIEND_EVENT.desc, "朋友圈解锁失败${activity.aiAdConfigId}-${activity.getAIDetailsData()?.aiName}", "启动页", "")
        }
    }
}
