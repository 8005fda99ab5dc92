package com.melrano.count.ui.activity

import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.viewmodel.ads.AdsViewModel

// ================= 插屏广告代理（关闭后开始计时下一个插屏）=================
class ChatShowUnlockCloseDelegate(
    model: AdsViewModel,
    adPosition: String,
) : IntersAdStateDelegate(model, adPosition, startTimer = true)
