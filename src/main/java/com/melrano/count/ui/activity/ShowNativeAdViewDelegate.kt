package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

/**
 * 信息流广告展示委托类
 */
class ShowNativeAdViewDelegate(
    model: AdsViewModel,
    adPosId: String,
) : NativeAdStateDelegate(model, adPosId)
