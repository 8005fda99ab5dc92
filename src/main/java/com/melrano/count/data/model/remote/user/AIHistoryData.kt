package com.melrano.count.data.model.remote.user

import com.melrano.count.data.model.remote.chat.ChatMessageData

/** 角色的单聊记录，[records] 由旧到新 */
data class AIHistoryData(val records: List<ChatMessageData>? = null)
