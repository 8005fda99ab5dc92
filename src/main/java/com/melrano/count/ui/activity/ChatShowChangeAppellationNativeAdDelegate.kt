/*
 * Native ad state delegate for the given position, with no behavior beyond its base class.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

class ChatShowChangeAppellationNativeAdDelegate(
    model: AdsViewModel,
    adPosition: String,
) :
    NativeAdStateDelegate(model, adPosition) {

}
