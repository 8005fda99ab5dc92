package com.melrano.count.data.model.remote.seed

/** The reward paid out for a claimed submission. */
data class SeedClaimResultData(val submissionId: Long = 0, val rewardCoin: Int = 0)
