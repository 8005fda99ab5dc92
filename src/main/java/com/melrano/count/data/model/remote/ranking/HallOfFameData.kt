package com.melrano.count.data.model.remote.ranking

import com.melrano.count.data.model.remote.chat.AIDetailsData

/** One page of the hall of fame: its roles, the most loved first. */
data class HallOfFameData(val records: List<AIDetailsData> = emptyList())
