package com.melrano.count.data.model.remote.harem

/** Harem dungeon status. */
class HaremDungeonStatusData
