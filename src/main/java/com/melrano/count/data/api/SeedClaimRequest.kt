package com.melrano.count.data.api

/** 领取种草官奖励 */
data class SeedClaimRequest(val submissionId: Long)
