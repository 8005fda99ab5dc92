package com.melrano.count.data.model.remote.harem

import com.melrano.count.data.model.remote.chat.AIDetailsData

/** Harem dungeon status: the roles sent to the cold palace. */
data class HaremDungeonStatusData(val roles: List<AIDetailsData>? = null)
