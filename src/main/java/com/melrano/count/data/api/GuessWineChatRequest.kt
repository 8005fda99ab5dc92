package com.melrano.count.data.api

/** Body of a guess-wine chat message. */
data class GuessWineChatRequest(val gameId: String, val content: String)
