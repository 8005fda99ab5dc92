package com.melrano.count.data.model.remote.ranking

/** One entry of an intimacy ranking: a user's place and intimacy with the role. */
data class RankingData(val rankNo: Int = 0, val userId: String? = null, val nickname: String? = null, val intimacyValue: Int = 0)
