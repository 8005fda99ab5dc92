package com.melrano.count.data.api

/** Body that starts a V3 member order payment. */
data class InitiationOfPaymentsV3Request(val priceId: String, val purchaseSource: String, val payChannel: String)
