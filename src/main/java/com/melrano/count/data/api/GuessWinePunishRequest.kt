package com.melrano.count.data.api

/** Body of a guess-wine punishment request. */
data class GuessWinePunishRequest(val gameId: String)
