package com.melrano.count.data.api

/** 灵感回复建议请求，[roomId] 为多聊房间或场景对话 */
data class MultiChatInspireRepliesRequest(val roomId: String, val targetRoleId: Long?)
