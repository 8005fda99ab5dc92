package com.melrano.count.data.model.remote.square

/** A created multi-role scene and its room. */
data class MultiSceneCreateData(
    val sceneId: Int = 0,
    val roomId: Int = 0,
)
