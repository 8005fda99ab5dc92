package com.melrano.count.data.api

/** One message of the conversation sent with a completion: role user or assistant. */
data class MessageListRequest(val role: String, val content: String)
