package com.melrano.count.data.model.remote.activity

/**
 * One adventure stage: the team it takes (AI roles and invited friends), how long it runs and its
 * coin reward; [status] IDLE, RUNNING (until [endTime], ms), CLAIMABLE or CLAIMED.
 */
data class AdventureStageData(
    val stageId: Int = 0, val title: String? = null, val durationSeconds: Int = 0, val rewardCoin: Int = 0,
    val aiRequired: Boolean = false, val aiLimit: Int = 0, val friendRequired: Boolean = false, val friendLimit: Int = 0,
    val status: String? = null, val endTime: Long = 0, val aiIds: List<String> = emptyList(), val friendIds: List<String> = emptyList(),
)

data class AdventureStatusData(val stages: List<AdventureStageData> = emptyList())

/** One prize of the lucky wheel; a coin prize pays [coin]. */
data class LuckyWheelPrizeData(val prizeId: Int = 0, val title: String? = null, val icon: String? = null, val coin: Int = 0)

/** The wheel's prizes and the spins left today; a draw answers its [prize]. */
data class LuckyWheelData(val prizes: List<LuckyWheelPrizeData> = emptyList(), val leftCount: Int = 0, val prize: LuckyWheelPrizeData? = null)
