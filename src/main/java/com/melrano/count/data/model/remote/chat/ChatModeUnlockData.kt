package com.melrano.count.data.model.remote.chat

/** Chat mode state of a role: its current [chatMode]. */
data class ChatModeUnlockData(val chatMode: Int = 1)
