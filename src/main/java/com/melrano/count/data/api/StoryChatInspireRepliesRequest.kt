package com.melrano.count.data.api

/** 灵感回复建议请求 */
data class StoryChatInspireRepliesRequest(
    val roomId: String,
    val targetRoleId: Long?
)
