package com.melrano.count.data.api

/** Body of the V5 multi-role scene creation request. */
class V5MultiSceneCreateRequest
