package com.melrano.count.data.model.remote.square

/** A story group chat room. */
class StoryChatRoomData
