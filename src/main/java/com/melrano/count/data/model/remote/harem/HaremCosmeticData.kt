package com.melrano.count.data.model.remote.harem

/** One harem palace or headwear cosmetic; [type] is palace or headwear. */
data class HaremCosmeticData(val id: Int = 0, val type: String? = null, val name: String? = null, val equipped: Boolean = false)
