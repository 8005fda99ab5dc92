package com.melrano.count.data.api

/** Body that unlocks a private album. */
class PrivateAlbumUnlockRequest
