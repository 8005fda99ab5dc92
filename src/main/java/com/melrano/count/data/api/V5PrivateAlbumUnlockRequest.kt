package com.melrano.count.data.api

/** Body of the V5 private album unlock request. */
class V5PrivateAlbumUnlockRequest
