package com.melrano.count.data.model.remote.user

/** One page of role configs. */
data class AIConfigData(
    val records: List<RecordsData?> = emptyList(),
)
