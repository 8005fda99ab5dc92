/*
 * Gives the lucky wheel page its own native ad delegate type, with all behaviour inherited.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class LuckyWheelNativeAdDelegate(
    model: AdsViewModel,
    adId: String,
) : NativeAdStateDelegate(model, adId)
