package com.melrano.count.data.api

/** 单聊发送；[messageType] 1 文本，2 转账（[transferAmount] 金币） */
data class SingleChatRequest(
    val roleId: Int,
    val text: String,
    val messageType: Int,
    val transferAmount: Double,
    val transferRemark: String,
    val v5OperationId: String,
    val v5ResourceId: String?,
)
