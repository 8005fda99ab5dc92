/*
 * Extends the reward ad delegate for the unlock flow, passing the caller's values through and
 * fixing the fourth argument to false and the fifth to 0.
 */
package com.melrano.count.ui.dialog

import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class LookAdsRewardDelegate (
    model: AdsViewModel,
    adTrigger: String,
    groupId: String,
    loadingDialog: LoadingDialog,
    onSuccess: (Boolean) -> Unit,
) : RewardAdStateDelegate(
    model,
    adTrigger,
    groupId,
    false,
    0,
    loadingDialog,
    onSuccess
)
