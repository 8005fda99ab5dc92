package com.melrano.count.data.api

/** 多聊房间请求 */
data class MultiChatRoomRequest(val roomId: String)
