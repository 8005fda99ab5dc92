package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for the given trigger, restarting the interstitial timer after it closes.
 */
class InsufficientAmountCloseAdDelegate(model: AdsViewModel, trigger: String) : IntersAdStateDelegate(
    model, trigger, startTimer = true
)
