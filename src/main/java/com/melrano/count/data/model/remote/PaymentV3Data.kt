package com.melrano.count.data.model.remote

/** Payment data returned when a V3 member order is started. */
class PaymentV3Data
