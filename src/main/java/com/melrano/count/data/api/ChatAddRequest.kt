package com.melrano.count.data.api

/**
 * 对话信息请求体
 */
data class ChatAddRequest(
    val sceneId: String,
    val aiId: String,
)
