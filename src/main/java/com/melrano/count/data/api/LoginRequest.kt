package com.melrano.count.data.api

/** 登录：设备 box id、OAID、广告配置 id 与渠道 */
data class LoginRequest(
    val boxId: String,
    val oaid: String,
    val adId: String,
    val channel: String,
    val subChannelId: String,
)
