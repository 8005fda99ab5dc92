package com.melrano.count.data.model.remote.member

/** Result of a member subscription: the price item to pay for. */
data class MemberSubscribeData(val priceId: String? = null, val price: String? = null, val title: String? = null)
