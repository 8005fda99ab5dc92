package com.melrano.count.data.api

/**
 * 查询金币流水
 */
data class CoinFlowQueryRequest(
    val pageNum: Int,
    val pageSize: Int,
    /** 按业务类型筛选 */
    val bizType: String? = null,
    /** 按场景筛选 */
    val scene: String? = null,
)
