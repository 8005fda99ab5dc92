package com.melrano.count.data.api

/** Body of a payment-result query. */
class QueryPatmentRequest
