package com.melrano.count.data.model.remote.square

/** A story chat message; its screen's issue adds the fields. */
class StoryChatHistoryData
