package com.melrano.count.data.model.remote.chat

/** 一条单聊消息；[role] user 或 assistant，[messageType] 2 为转账；场景对话里 [aiId] 为说话的角色 */
data class ChatMessageData(
    var id: String? = null,
    val role: String? = null,
    var content: String? = null,
    val messageType: Int = 1,
    val transferAmount: Double? = null,
    val transferRemark: String? = null,
    val aiId: Int? = null,
) {
    val fromUser: Boolean get() = role == "user"
}
