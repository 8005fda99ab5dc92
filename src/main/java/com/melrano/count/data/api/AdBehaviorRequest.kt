package com.melrano.count.data.api

/** 广告行为上报：一次广告事件及其 ecpm 信息 */
data class AdBehaviorRequest(
    val groupId: String,
    val triggerPoint: String,
    val behaviorType: String,
    val packageName: String,
    val lookAdNum: Int,
    val isPreAd: Boolean,
    val adUniqueId: String?,
    val adType: String?,
    val placementId: String?,
    val requestId: String?,
    val ecpm: String?,
)
