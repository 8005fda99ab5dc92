package com.melrano.count.data.model.remote.harem

/** Outcome of a guess-wine move: [hit] when the drunk cup was the spiked one. */
data class GuessWinePlayData(val hit: Boolean = false, val round: Int = 0, val finished: Boolean = false, val line: String? = null)
