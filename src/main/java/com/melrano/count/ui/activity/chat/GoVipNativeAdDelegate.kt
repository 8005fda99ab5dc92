/*
 * Native ad delegate that adds nothing to NativeAdStateDelegate beyond its view model and trigger.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class GoVipNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) : NativeAdStateDelegate(adsViewModel, trigger)
