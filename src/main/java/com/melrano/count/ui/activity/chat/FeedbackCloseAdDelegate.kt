package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate created with isPreload = true; all behaviour is inherited from
 * IntersAdStateDelegate.
 */
internal class FeedbackCloseAdDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, isPreload = true)
