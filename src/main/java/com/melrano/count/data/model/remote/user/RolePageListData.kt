package com.melrano.count.data.model.remote.user

/** One page of the recommend feed. */
data class RolePageListData(
    val records: List<RoleListData> = emptyList(),
)
