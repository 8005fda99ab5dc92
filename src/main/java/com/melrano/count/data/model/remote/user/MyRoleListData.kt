package com.melrano.count.data.model.remote.user

/** One role of the user's role list. */
data class MyRoleListData(
    val id: Int? = null,
    val avatar: String? = null,
)
