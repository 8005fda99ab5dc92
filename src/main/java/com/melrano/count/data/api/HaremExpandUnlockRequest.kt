package com.melrano.count.data.api

/** Body that expands the harem palace with the grant of its unlock. */
data class HaremExpandUnlockRequest(val operationId: String, val resourceId: String?)
