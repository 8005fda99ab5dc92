package com.melrano.count.data.model.remote.member

/** Purchase status of the new-user gift package. */
data class GiftNewUserPurchaseData(val purchased: Boolean = false)
