package com.melrano.count.data.model.remote.task

/**
 * One task of the task centre: [type] AD (each ad earns [rewardCoin], [progress] of [limit] today)
 * or REFERRAL (after [adCount] ads, each invited friend not yet rewarded ([progress]) earns [rewardCoin]).
 */
data class TaskData(
    val taskId: String = "",
    val type: String = "",
    val title: String? = null,
    val rewardCoin: Int = 0,
    val adCount: Int = 1,
    val progress: Int = 0,
    val limit: Int = 0,
)

/** Coins a completed task ad earned. */
data class TaskRewardData(val rewardCoin: Int = 0)
