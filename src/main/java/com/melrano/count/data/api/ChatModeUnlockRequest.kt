package com.melrano.count.data.api

/**
 * 解锁AI对话方式
 */
data class ChatModeUnlockRequest(
    val aiId: Int,
    val groupId: String,
    val chatMode: Int,
    val isFree: Int = 0,
)
