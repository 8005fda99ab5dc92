package com.melrano.count.data.api

/** Body of the V5 unlock calls; [method] and [adGroupId] only when completing one. */
data class V5UnlockRequest(
    val businessCode: String,
    val resourceId: String,
    val aiId: Int?,
    val method: String? = null,
    val adGroupId: String? = null,
)
