package com.melrano.count.data.model.remote.chat

/** 单聊回复：角色的回复 [content] */
data class SingleChatData(val recordId: String? = null, val content: String? = null)
