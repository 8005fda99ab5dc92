package com.melrano.count.data.api

/** Body of a payment-result query. */
data class QueryPatmentRequest(val orderNo: String)
