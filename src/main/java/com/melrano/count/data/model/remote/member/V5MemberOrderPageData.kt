package com.melrano.count.data.model.remote.member

/** One page of the user's member orders. */
data class V5MemberOrderPageData(
    val records: List<V5MemberOrderItemData> = emptyList(),
    val current: Long = 1,
    val pages: Long = 0,
    val total: Long = 0,
)

/** A member order; times are "yyyy-MM-dd HH:mm:ss", [payTime] only once paid. */
data class V5MemberOrderItemData(
    val orderNo: String? = null,
    val packageName: String? = null,
    val amount: Double = 0.0,
    val statusName: String? = null,
    val orderTime: String? = null,
    val payTime: String? = null,
    val comicRechargeUserId: String? = null,
)
