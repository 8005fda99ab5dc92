package com.melrano.count.data.model.remote.harem

/** Settlement of a guess-wine game. */
data class GuessWineFinishData(val win: Boolean = false, val intimacyAdd: Int = 0, val line: String? = null)
