package com.melrano.count.data.api

/**
 * 目标详情请求体
 *
 */
data class CharacterDetailRequest(
    val aiId: Int // 角色详情需要aiId参数
)
