package com.melrano.count.data.api

/** 剧情群聊房间请求 */
data class StoryChatRoomRequest(
    val roomId: String
)
