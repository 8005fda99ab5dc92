package com.melrano.count.ui.activity.harem

import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * 使用 [RewardAdStateDelegate] 的看广告行为封装。
 */
class PlayRewardAdDelegate(
    trigger: String,
    model: AdsViewModel,
    groupId: String,
    dialog: LoadingDialog?,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, trigger, groupId, false, 0, dialog, onResult)
