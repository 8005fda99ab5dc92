/*
 * Native ad delegate passing its view model and trigger unchanged to NativeAdStateDelegate.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatUnlockNativeAdDelegate(adsViewModel: AdsViewModel, trigger: String) : NativeAdStateDelegate(adsViewModel, trigger)
