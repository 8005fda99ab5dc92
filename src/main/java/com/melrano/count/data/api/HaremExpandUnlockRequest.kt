package com.melrano.count.data.api

/** Body that expands the harem palace. */
class HaremExpandUnlockRequest
