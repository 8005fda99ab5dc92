package com.melrano.count.data.api

/** 多聊历史消息请求：最近 [limit] 条 */
data class MultiChatHistoryRequest(val roomId: String, val limit: Int)
