package com.melrano.count.data.model.remote.square

import com.melrano.count.data.model.remote.chat.AIDetailsData

/** Detail of a story: its [parts] to cast and the [roles] that may play them. */
data class StoryDetailData(
    val title: String? = null,
    val intro: String? = null,
    val parts: List<String>? = null,
    val roles: List<AIDetailsData>? = null,
)
