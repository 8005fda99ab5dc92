package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate created with startTimer = true; all behaviour is inherited from
 * IntersAdStateDelegate.
 */
class FeedbackCloseAdDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, startTimer = true)
