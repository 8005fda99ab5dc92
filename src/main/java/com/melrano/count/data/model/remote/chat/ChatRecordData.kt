package com.melrano.count.data.model.remote.chat

/** One piece of a streamed reply, or the whole reply once the stream ends. */
data class ChatRecordData(val content: String? = null, val recordId: String? = null, val chatId: String? = null)
