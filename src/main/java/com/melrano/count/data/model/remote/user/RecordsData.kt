package com.melrano.count.data.model.remote.user

/** One role config record. */
data class RecordsData(
    val id: Int? = null,
    val bigImage: String? = null,
)
