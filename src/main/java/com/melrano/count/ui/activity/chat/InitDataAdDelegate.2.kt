package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for the given trigger, always created with isCancellable set to true.
 */
class InitDataAdDelegate(model: AdsViewModel, trigger: String) : IntersAdStateDelegate(
    model, trigger, isCancellable = true
)
