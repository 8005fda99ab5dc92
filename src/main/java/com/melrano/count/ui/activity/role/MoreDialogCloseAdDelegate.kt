package com.melrano.count.ui.activity.role

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate with startTimer fixed to true.
 */
internal class MoreDialogCloseAdDelegate(
    adsViewModel: AdsViewModel,
    adActionFrom: String
) : IntersAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adActionFrom,
    startTimer = true
)
