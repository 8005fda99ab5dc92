package com.melrano.count.data.api

/**
 * 聊天气泡列表请求体
 */
data class ChatBubbleListRequest(
    val aiId: Long = 0L,
    val scopeType: String = "ROLE",
)
