package com.melrano.count.data.api

/** 剧情群聊历史消息请求 */
data class StoryChatHistoryRequest(
    val roomId: String,
    val limit: Int
)
