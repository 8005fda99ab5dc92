package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate that restarts the interstitial timer; only the trigger varies per caller.
 */
class GoVipCloseInterstitialDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, startTimer = true)
