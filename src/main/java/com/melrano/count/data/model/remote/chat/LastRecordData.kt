package com.melrano.count.data.model.remote.chat

/** 最近聊天记录的一页：每个对话的角色与最后一条消息 */
data class LastRecordData(val records: List<LastMessageData?> = emptyList(), val total: Int = 0)

/** 一个对话：角色 [aid]，最后一条消息 [content]，当前亲密度 */
data class LastMessageData(
    val aid: String? = null, val aiName: String? = null, val avatar: String? = null,
    val content: String? = null, val intimacyValue: Int = 0, val time: String? = null,
)
