package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * Native ad delegate; no behaviour beyond NativeAdStateDelegate.
 */
internal class ChatUnlockNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) :
    NativeAdStateDelegate(adsViewModel, trigger)
