package com.melrano.count.data.api

/** 单聊对话详情请求 */
data class ChatDetailRequest(val id: String)
