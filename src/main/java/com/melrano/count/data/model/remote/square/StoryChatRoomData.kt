package com.melrano.count.data.model.remote.square

import com.melrano.count.data.model.remote.chat.MultiChatRoomData

/** A story group chat room: the story's title and the roles chosen for it. */
class StoryChatRoomData : MultiChatRoomData()
