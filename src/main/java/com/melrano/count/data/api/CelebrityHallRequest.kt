package com.melrano.count.data.api

/** Body of a hall-of-fame page request. */
data class CelebrityHallRequest(
    val current: Int = 0,
    val size: Int = 0,
    val gender: Int = 0,
    val aiName: String = "",
)
