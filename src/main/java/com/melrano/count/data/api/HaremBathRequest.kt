package com.melrano.count.data.api

/** Body of a harem bath request, with the grant of its unlock. */
data class HaremBathRequest(val aiId: Int, val operationId: String, val resourceId: String?)
