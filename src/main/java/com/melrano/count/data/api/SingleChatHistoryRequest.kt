package com.melrano.count.data.api

/** 单聊历史分页：[pageNum] 页（1 为最新） */
data class SingleChatHistoryRequest(val aiId: String, val pageNum: Int, val pageSize: Int)
