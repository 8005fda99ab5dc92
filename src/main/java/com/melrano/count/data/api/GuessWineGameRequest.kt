package com.melrano.count.data.api

/** Body naming a guess-wine game to finish or abandon. */
data class GuessWineGameRequest(val gameId: String)
