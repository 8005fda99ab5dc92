package com.melrano.count.data.model.remote.chat

/** One message of a group room; [aiId] is the role that said it, null for the user. */
open class MultiChatHistoryData(val id: String? = null, val aiId: Int? = null, val content: String? = null) {
    fun toMessage() = ChatMessageData(id, if (aiId == null) "user" else "assistant", content, aiId = aiId)
}
