package com.melrano.count.data.model.remote.harem

/** A started guess-wine game of [rounds] rounds with [cups] cups each, and her opening [line]. */
data class GuessWineStartData(val gameId: String = "", val cups: Int = 0, val rounds: Int = 0, val line: String? = null)
