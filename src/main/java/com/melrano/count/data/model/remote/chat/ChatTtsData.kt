package com.melrano.count.data.model.remote.chat

/** 朗读音频地址 */
data class ChatTtsData(val fileUrl: String? = null)
