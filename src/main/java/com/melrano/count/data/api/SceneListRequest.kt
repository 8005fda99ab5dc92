package com.melrano.count.data.api

/** 场景列表第 [current] 页；[sceneType] 为空时不限，[gender] 0 为全部 */
data class SceneListRequest(val current: Int, val size: Int, val sceneType: String?, val gender: Int)
