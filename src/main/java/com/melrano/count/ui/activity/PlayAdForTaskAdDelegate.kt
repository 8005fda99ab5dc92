package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.ui.dialog.LoadingDialog
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * 激励视频广告专用委托类
 *
 * 职责：处理激励视频的加载、展示、奖励和关闭回调
 */
class PlayAdForTaskAdDelegate(
    adGroupId: String,
    model: AdsViewModel,
    adPosId: String,
    dialog: LoadingDialog,
    onResult: (Boolean) -> Unit
) : RewardAdStateDelegate(model, adPosId, adGroupId, loadingDialog = dialog, onResult = onResult)
