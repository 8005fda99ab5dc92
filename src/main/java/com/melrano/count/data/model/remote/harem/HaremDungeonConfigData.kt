package com.melrano.count.data.model.remote.harem

/** Harem dungeon configuration. */
class HaremDungeonConfigData
