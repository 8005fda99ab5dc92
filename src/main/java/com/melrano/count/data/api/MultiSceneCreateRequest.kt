package com.melrano.count.data.api

/** Body that creates a multi-role scene. */
class MultiSceneCreateRequest
