package com.melrano.count.data.model.remote.square

import com.melrano.count.data.model.remote.chat.AIDetailsData

/** The user's own multi-role scene. */
data class MultiSceneMyCustomData(
    val characterList: List<AIDetailsData> = emptyList(),
    val roomId: Int = 0,
    val sceneId: Int = 0,
)
