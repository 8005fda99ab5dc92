package com.melrano.count.data.model.remote.message

/** 消息页的一个对话：角色 [aiId]，最后一条消息 [content]，当前亲密度 */
data class MessageRecordData(
    val aiId: Int? = null, val aiName: String? = null, val avatar: String? = null,
    val content: String? = null, val intimacyValue: Int = 0, val time: String? = null,
)

/** 消息页的一页对话；[hasMomentUnread] 聊过的角色有未看的朋友圈 */
data class MessagePageData(val records: List<MessageRecordData> = emptyList(), val total: Int = 0, val hasMomentUnread: Boolean = false)
