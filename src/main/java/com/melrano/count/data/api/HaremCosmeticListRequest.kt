package com.melrano.count.data.api

/** Body of a harem palace or headwear list request. */
data class HaremCosmeticListRequest(val aiId: Int)
