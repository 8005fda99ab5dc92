package com.melrano.count.data.api

/** Body of one role card click, with the list it was on. */
data class AiAdClickStatAddRequest(val aiAdConfigId: String, val source: String)
