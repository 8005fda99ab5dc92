package com.melrano.count.data.api

/**
 * 发送消息并获取 AI 回复
 */
data class ChatCompletionsRequest(
    val aiAdConfigId: String,
    val messages: List<MessageListRequest>,
    val model: String,
    val chatScene: String, // 使用scene
    val currentStage: String, // 使用stage_key
    val stream: Boolean,
    val chatId: String,
    val recordId: String,

    )
