package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate with startTimer = true; inherits everything from IntersAdStateDelegate.
 */
internal class ChatUnlockCloseAdDelegate(adsViewModel: AdsViewModel, trigger: String) :
    IntersAdStateDelegate(adsViewModel, trigger, startTimer = true)
