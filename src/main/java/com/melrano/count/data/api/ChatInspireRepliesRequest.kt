package com.melrano.count.data.api

/**
 * 回复灵感建议
 */
data class ChatInspireRepliesRequest(
    val aiAdConfigId: String,
)
