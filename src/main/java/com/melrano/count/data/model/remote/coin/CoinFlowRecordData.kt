package com.melrano.count.data.model.remote.coin

/** One change of the user's coins; [changeAmount] is negative for a debit. */
data class CoinFlowRecordData(
    val flowId: Long = 0,
    val sceneDesc: String? = null,
    val bizTypeDesc: String? = null,
    val createTime: String? = null,
    val changeAmount: Int = 0,
    val coinType: Int = 0,
)

/** One page of the coin flow, newest first. */
data class CoinFlowPageData(val records: List<CoinFlowRecordData>? = null)
