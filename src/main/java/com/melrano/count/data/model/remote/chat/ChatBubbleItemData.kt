package com.melrano.count.data.model.remote.chat

/** Answer of ChatApiService; its screen's issue adds the fields. */
class ChatBubbleItemData
