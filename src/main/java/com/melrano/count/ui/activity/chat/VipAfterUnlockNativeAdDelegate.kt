/*
 * Native ad delegate that only passes its view model and trigger on to NativeAdStateDelegate.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class VipAfterUnlockNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) : NativeAdStateDelegate(adsViewModel, trigger)
