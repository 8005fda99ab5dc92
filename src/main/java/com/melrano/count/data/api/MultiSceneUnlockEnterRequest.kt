package com.melrano.count.data.api

/** Body that releases a multi-scene enter unlock. */
class MultiSceneUnlockEnterRequest
