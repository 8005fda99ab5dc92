package com.melrano.count.data.model.remote.harem

/** Outcome of a guess-wine punishment. */
data class GuessWinePunishData(val content: String? = null)
