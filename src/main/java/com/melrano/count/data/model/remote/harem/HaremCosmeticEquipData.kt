package com.melrano.count.data.model.remote.harem

/** Result of equipping a harem cosmetic. */
class HaremCosmeticEquipData
