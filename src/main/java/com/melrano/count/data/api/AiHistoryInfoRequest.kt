package com.melrano.count.data.api

/** AI 信息与最近消息：按 [aiAdConfigId] 或对话 [chatId] */
data class AiHistoryInfoRequest(val pageNum: Int, val pageSize: Int, val aiAdConfigId: String = "", val chatId: String = "")
