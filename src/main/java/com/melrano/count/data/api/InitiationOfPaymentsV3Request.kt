package com.melrano.count.data.api

/** Body that starts a V3 member order payment. */
class InitiationOfPaymentsV3Request
