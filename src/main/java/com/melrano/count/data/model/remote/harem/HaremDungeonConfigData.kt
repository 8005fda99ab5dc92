package com.melrano.count.data.model.remote.harem

/** Harem dungeon configuration: its rules. */
data class HaremDungeonConfigData(val desc: String? = null)
