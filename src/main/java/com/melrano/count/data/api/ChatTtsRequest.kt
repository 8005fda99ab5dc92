package com.melrano.count.data.api

/** 朗读一条消息 */
data class ChatTtsRequest(val aiId: String, val content: String, val recordId: String, val type: String)
