/*
 * Native ad delegate with no overrides, forwarding its view model and trigger to
 * NativeAdStateDelegate.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class UnlockLoadNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) : NativeAdStateDelegate(adsViewModel, trigger)
