package com.melrano.count.data.model.remote.square

/** One role card of the plaza. */
data class PlazaPopularityData(
    val aiId: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    var joinedHarem: Boolean = false,
)
