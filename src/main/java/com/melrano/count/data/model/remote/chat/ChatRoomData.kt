package com.melrano.count.data.model.remote.chat

/** A scene's chat with its roles: [chatId] names it in the history and the replies. */
data class ChatRoomData(val chatId: String? = null, val roles: List<AIDetailsData>? = null)
