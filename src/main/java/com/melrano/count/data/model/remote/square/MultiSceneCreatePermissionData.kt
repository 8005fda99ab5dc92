package com.melrano.count.data.model.remote.square

/** Whether the user already created a multi-role scene. */
data class MultiSceneCreatePermissionData(
    val created: Boolean = false,
)
