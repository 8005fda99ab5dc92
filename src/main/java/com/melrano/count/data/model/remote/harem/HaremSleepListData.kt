package com.melrano.count.data.model.remote.harem

/** One role of the harem sleep list. */
data class HaremSleepListData(
    val aiId: Int = 0,
    val aiName: String? = null,
)
