package com.melrano.count.data.model.remote.harem

/** Result of equipping a harem cosmetic: the one now worn. */
data class HaremCosmeticEquipData(val id: Int = 0, val name: String? = null)
