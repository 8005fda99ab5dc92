package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate with startTimer set; it has no overrides of its own.
 */
class ChatShowTimerCloseDelegate(
    model: AdsViewModel,
    adPosition: String,
) :
    IntersAdStateDelegate(model, adPosition, startTimer = true) {

}
