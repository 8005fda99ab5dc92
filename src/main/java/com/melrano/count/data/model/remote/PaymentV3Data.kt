package com.melrano.count.data.model.remote

/** Payment data returned when a V3 member order is started. */
data class PaymentV3Data(val orderNo: String? = null)
