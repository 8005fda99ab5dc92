package com.melrano.count.data.model.remote.user

/** One role card of the recommend feed. */
data class RoleListData(
    val aiId: Int? = null,
    val aiName: String? = null,
    val avatar: String? = null,
    var inHarem: Boolean? = null,
)
