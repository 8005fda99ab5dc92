/*
 * Native-ad delegate that hands its arguments to NativeAdStateDelegate and adds nothing.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class UnlockNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) :
    NativeAdStateDelegate(adsViewModel, trigger)
