package com.melrano.count.data.api

/** 剧情列表请求 */
data class StoryListRequest(
    val tagIds: List<Int>? = null
)
