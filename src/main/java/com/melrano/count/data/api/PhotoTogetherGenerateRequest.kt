package com.melrano.count.data.api

/** 合照生成：[requestId] 标识本次任务，[templateId] 为合照模板 */
data class PhotoTogetherGenerateRequest(
    val requestId: String?,
    val templateId: String?,
)
