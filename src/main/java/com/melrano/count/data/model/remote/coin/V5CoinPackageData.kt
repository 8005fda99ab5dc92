package com.melrano.count.data.model.remote.coin

/** One coin package on sale: [coin] coins for [price] yuan. */
data class V5CoinPackageData(val id: Long = 0, val coin: Int = 0, val price: String? = null)
