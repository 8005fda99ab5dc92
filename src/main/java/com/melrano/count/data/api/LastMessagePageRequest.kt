package com.melrano.count.data.api

/** 最近消息分页 */
data class LastMessagePageRequest(val pageNum: Int, val pageSize: Int)
