package com.melrano.count.data.api

/**
 * 聊天气泡装扮请求体；scopeType ROLE 仅当前角色，GLOBAL 全部角色
 */
data class ChatBubbleEquipRequest(val cosmeticCode: String, val scopeType: String, val aiId: Long)
