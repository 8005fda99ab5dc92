package com.melrano.count.data.api

/** 剧情进入/详情请求 */
data class StoryEnterRequest(
    val storyId: String
)
