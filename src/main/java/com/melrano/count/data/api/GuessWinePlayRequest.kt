package com.melrano.count.data.api

/** Body of a guess-wine move: the cup drunk, from 1. */
data class GuessWinePlayRequest(val gameId: String, val cup: Int)
