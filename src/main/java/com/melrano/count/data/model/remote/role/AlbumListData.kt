package com.melrano.count.data.model.remote.role

/** One private album picture of a role; an [unlocked] one can be worn as the chat outfit. */
data class AlbumListData(
    val id: Int? = null,
    val imageUrl: String? = null,
    val unlocked: Boolean = false,
)
