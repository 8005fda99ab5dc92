package com.melrano.count.data.model.remote.vest

/** The user's chat mode and how far today's chats are from the mode guide. */
data class VestChatModeData(
    val currentMode: Int = 0,
    val vipFreeCount: Int = 0,
    val chatCoinCost: Int = 0,
    val chatCountThreshold: Int = 0,
    val todayChatCount: Int = 0,
    val guideShownToday: Boolean = false,
)
