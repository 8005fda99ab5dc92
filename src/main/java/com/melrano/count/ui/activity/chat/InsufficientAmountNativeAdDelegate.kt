/*
 * Native ad delegate that hands its view model and trigger to NativeAdStateDelegate unchanged.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class InsufficientAmountNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) : NativeAdStateDelegate(adsViewModel, trigger)
