package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for closing the unlock dialog; it restarts the interstitial timer.
 */
class ChatUnlockCloseInterstitialDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, startTimer = true)
