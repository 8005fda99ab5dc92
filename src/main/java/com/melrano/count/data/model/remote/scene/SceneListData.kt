package com.melrano.count.data.model.remote.scene

import com.melrano.count.data.model.remote.square.MultiSceneData

/** One page of scenes. */
data class SceneListData(val records: List<MultiSceneData> = emptyList())
