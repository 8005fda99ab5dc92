/*
 * A native ad delegate that passes its model and trigger unchanged to NativeAdStateDelegate and
 * overrides nothing.
 */
package com.melrano.count.ui.activity.chat

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class VipDialogAfterUnlockNativeAdDelegate(model: AdsViewModel, trigger: String) : NativeAdStateDelegate(model, trigger)
