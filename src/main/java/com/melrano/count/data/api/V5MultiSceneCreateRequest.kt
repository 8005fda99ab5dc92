package com.melrano.count.data.api

/** Body of the V5 multi-role scene creation request, sent with the unlock's [operationId]. */
data class V5MultiSceneCreateRequest(
    val sceneDesc: String,
    val characterIds: List<Int?>,
    val operationId: String,
    val resourceId: String?,
)
