package com.melrano.count.data.model.remote.search

import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.square.PlazaPopularityData

/** Result of a role search: the roles and the scenes that match. */
data class SearchQueryData(
    val roles: List<PlazaPopularityData> = emptyList(),
    val scenes: List<MultiSceneData> = emptyList(),
)
