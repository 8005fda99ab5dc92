package com.melrano.count.data.model.remote.role

/** One private album picture of a role. */
data class AlbumListData(
    val unlocked: Boolean = false,
)
