/*
 * Passes a view model and trigger string unchanged to the native ad delegate and adds no behavior
 * of its own.
 */
package com.melrano.count.ui.dialog

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class ShowNativeAdViewDelegate (
    model: AdsViewModel,
    adTrigger: String,
) : NativeAdStateDelegate(
    model,
    adTrigger,
)
