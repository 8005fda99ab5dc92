package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for its ad place that passes startTimer = true to the base.
 */
class HomeFlickerCloseDelegate(model: AdsViewModel, adPlace: String)
    : IntersAdStateDelegate(model,adPlace, startTimer = true)
