package com.melrano.count.data.api

/** 获取聊天设置请求体 */
data class ChatSettingsGetRequest(val aiId: Int)
