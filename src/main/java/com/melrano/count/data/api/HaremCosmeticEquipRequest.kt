package com.melrano.count.data.api

/** Body that equips a harem cosmetic. */
class HaremCosmeticEquipRequest
