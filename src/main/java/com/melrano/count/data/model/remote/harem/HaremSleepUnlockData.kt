package com.melrano.count.data.model.remote.harem

/** An unlocked harem sleep story. */
data class HaremSleepUnlockData(
    val id: Long = 0,
    val aiName: String? = null,
    val content: String? = null,
)
