package com.melrano.count.data.api

/** 多聊发送消息请求；[targetRoleId] 为空时所有角色回复 */
data class MultiChatSendRequest(val roomId: String, val content: String, val targetRoleId: Long?)
