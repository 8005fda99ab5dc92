package com.melrano.count.data.api

/** Body that equips a harem cosmetic. */
data class HaremCosmeticEquipRequest(val aiId: Int, val cosmeticId: Int)
