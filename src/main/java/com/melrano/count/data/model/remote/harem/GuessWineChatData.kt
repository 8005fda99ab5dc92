package com.melrano.count.data.model.remote.harem

/** Reply of a guess-wine chat. */
data class GuessWineChatData(val reply: String? = null)
