package com.melrano.count.data.model.remote.coin

/** Whether the user's first coin purchase earns [giftCoin] extra coins. */
data class BuyGiftQualificationData(val qualified: Boolean = false, val giftCoin: Int = 0)
