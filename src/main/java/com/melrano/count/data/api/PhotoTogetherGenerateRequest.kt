package com.melrano.count.data.api

/** 合照生成：[requestId] 标识本次任务，[aiIds] 为入镜角色 */
data class PhotoTogetherGenerateRequest(
    val requestId: String?,
    val templateId: String?,
    val aiIds: List<String>,
)
