package com.melrano.count.data.model.remote.coin

/** The user's coins. */
data class CoinBalanceData(val totalCoin: Long = 0)
