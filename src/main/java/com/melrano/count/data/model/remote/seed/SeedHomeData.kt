package com.melrano.count.data.model.remote.seed

/** The seed plan: the reward tiers a share can be submitted for. */
data class SeedHomeData(val tiers: List<SeedTierData> = emptyList())

/** One reward tier of the seed plan. */
data class SeedTierData(val code: String? = null, val rewardCoin: Int = 0)
