package com.melrano.count.data.model.remote.member

/** One payment method offered at checkout. */
data class PayEntranceMethodData(
    val payPlatform: String? = null,
    val entranceCode: String? = null,
    val entranceName: String? = null,
    val title: String? = null,
    val selected: Boolean = false,
)
