package com.melrano.count.data.api

/** Body that starts a guess-wine game; [operationId] is the grant of its unlock once the free games are gone. */
data class GuessWineStartRequest(val aiId: Int, val operationId: String?)
