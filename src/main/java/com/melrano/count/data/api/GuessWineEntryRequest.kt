package com.melrano.count.data.api

/** Body of the guess-wine game entry request. */
data class GuessWineEntryRequest(val aiId: Int)
