package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Preloading interstitial delegate that adds nothing beyond the preload flag and trigger.
 */
class PurchaseCurrencyCloseInterstitialDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, preload = true)
