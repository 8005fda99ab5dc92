package com.melrano.count.data.model.remote.chat

/** The roles' replies to a message sent to a room, in the order they speak. */
data class MultiChatSendData(val replies: List<MultiChatHistoryData>? = null)
