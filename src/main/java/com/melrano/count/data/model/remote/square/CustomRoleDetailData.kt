package com.melrano.count.data.model.remote.square

/** Detail of a V5 custom role. */
data class CustomRoleDetailData(
    val id: Int = 0,
    val aiName: String? = null,
    val avatar: String? = null,
    val gender: Int = 0,
    val persona: String? = null,
)
