package com.melrano.count.data.model.remote.square

/** Result of entering a story: its chat room. */
data class StoryEnterData(val roomId: Int = 0)
