/*
 * Native ad delegate that only passes the view model and trigger point to NativeAdStateDelegate,
 * overriding nothing.
 */
package com.melrano.count.ui.activity.role

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

internal class UnlockFriendNativeAdDelegate(
    adsViewModel: AdsViewModel,
    adActionFrom: String
) : NativeAdStateDelegate(
    viewModel = adsViewModel,
    triggerPoint = adActionFrom,
)
