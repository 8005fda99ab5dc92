package com.melrano.count.data.api

/**
 * 聊天气泡购买请求体
 */
data class ChatBubblePurchaseRequest(val cosmeticCode: String, val aiId: Long)
