package com.melrano.count.data.api

/** Body that records an ad unlock. */
data class UnlockDetailAddRequest(
    val aiAdConfigId: String = "",
    val unlockType: String = "",
    val groupId: String = "",
    val unlockScene: String = "",
)
