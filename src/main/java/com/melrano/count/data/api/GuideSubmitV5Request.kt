package com.melrano.count.data.api

/** 提交引导偏好；[type] 1 首页跳过，2 二页跳过，3 填写提交 */
data class GuideSubmitV5Request(
    val gender: Int,
    val tagIds: List<Long>?,
    val character: String,
    val hobby: String,
    val type: Int,
)
