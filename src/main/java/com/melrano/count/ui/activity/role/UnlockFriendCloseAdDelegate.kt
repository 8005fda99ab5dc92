package com.melrano.count.ui.activity.role

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Set up like MoreDialogCloseAdDelegate, with startTimer fixed to true.
 */
internal class UnlockFriendCloseAdDelegate(
    adsViewModel: AdsViewModel,
    adActionFrom: String
) : IntersAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adActionFrom,
    startTimer = true
)
