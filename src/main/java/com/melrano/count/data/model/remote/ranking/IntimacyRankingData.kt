package com.melrano.count.data.model.remote.ranking

/** Intimacy ranking of a role with the user's own place. */
data class IntimacyRankingData(
    val myRankNo: String? = null,
    val myIntimacyValue: String? = null,
    val topList: List<RankingData> = emptyList(),
)
