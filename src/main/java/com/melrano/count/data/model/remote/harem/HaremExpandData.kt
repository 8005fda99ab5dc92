package com.melrano.count.data.model.remote.harem

import com.melrano.count.data.model.remote.chat.AIDetailsData

/** Harem palace state: [palaces] held, [used] of them, and the [roles] living there (the overview lists them). */
data class HaremExpandData(val palaces: Int = 0, val used: Int = 0, val roles: List<AIDetailsData>? = null)
