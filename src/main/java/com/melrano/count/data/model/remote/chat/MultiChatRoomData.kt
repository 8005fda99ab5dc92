package com.melrano.count.data.model.remote.chat

/** A group chat room: its title and the roles in it. */
open class MultiChatRoomData(val title: String? = null, val roles: List<AIDetailsData>? = null)
