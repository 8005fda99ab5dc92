package com.melrano.count.data.model.remote.harem

/** Reply of a guess-wine chat. */
class GuessWineChatData
