package com.melrano.count.data.model.remote.chat

/** Chat mode state of a role. */
class ChatModeUnlockData
