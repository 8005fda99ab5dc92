package com.melrano.count.data.api

/** Body of a guess-wine chat message. */
class GuessWineChatRequest
