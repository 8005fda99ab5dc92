package com.melrano.count.data.api

/** 人设保存请求体：[aiId] 角色，[v5OperationId] / [v5ResourceId] 解锁凭证 */
data class PersonaMaskSaveRequest(
    val aiId: Long,
    val personaDescription: String,
    val personaPreference: String,
    val v5OperationId: String,
    val v5ResourceId: String,
)
