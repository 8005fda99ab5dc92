package com.melrano.count.data.model.remote.square

/** One page of multi-role scenes. */
data class MultiSceneListData(
    val records: List<MultiSceneData> = emptyList(),
)
