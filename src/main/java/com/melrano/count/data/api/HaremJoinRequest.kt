package com.melrano.count.data.api

/** Body that adds a role to the harem with the grant of its unlock. */
data class HaremJoinRequest(val aiId: String, val operationId: String, val resourceId: String)
