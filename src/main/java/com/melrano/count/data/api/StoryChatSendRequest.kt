package com.melrano.count.data.api

/** 发送群聊消息请求 */
data class StoryChatSendRequest(
    val roomId: String,
    val content: String,
    val targetRoleId: Long?
)
