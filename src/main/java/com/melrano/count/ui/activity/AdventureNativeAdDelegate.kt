/*
 * Binds NativeAdStateDelegate to the adventure screen, passing the model and placementId straight
 * through unchanged.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

internal class AdventureNativeAdDelegate(
    model: AdsViewModel,
    placementId: String
) : NativeAdStateDelegate(model, placementId)
