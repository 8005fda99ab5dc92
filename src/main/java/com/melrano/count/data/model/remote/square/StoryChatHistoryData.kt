package com.melrano.count.data.model.remote.square

import com.melrano.count.data.model.remote.chat.MultiChatHistoryData

/** A story chat message, as a group room's. */
class StoryChatHistoryData : MultiChatHistoryData()
