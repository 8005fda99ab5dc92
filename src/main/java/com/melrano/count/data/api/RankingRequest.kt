package com.melrano.count.data.api

/** Body of the intimacy ranking request for role [aiId]. */
data class RankingRequest(val aiId: String, val gender: Int)
