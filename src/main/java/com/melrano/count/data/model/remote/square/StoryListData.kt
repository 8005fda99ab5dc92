package com.melrano.count.data.model.remote.square

/** One story of the plaza; roomId 0 means no room yet. */
data class StoryListData(
    val roomId: Int = 0,
    val storyId: Int = 0,
    val title: String? = null,
    val cover: String? = null,
)
