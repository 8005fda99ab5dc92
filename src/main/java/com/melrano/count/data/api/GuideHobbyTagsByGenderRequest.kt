package com.melrano.count.data.api

/** 按性别（1 男，2 女）获取兴趣标签 */
data class GuideHobbyTagsByGenderRequest(val gender: Int)
