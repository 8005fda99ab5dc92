package com.melrano.count.data.model.remote.unlock

/**
 * One way to unlock a point: [method] FREE, AD ([adCount] ads) or COIN ([coinCost] coins). A
 * disabled option tells why in [disabledReasonCode], e.g. COIN_NOT_ENOUGH.
 */
data class V5UnlockOptionData(
    val method: String = "",
    val enabled: Boolean = false,
    val disabledReasonCode: String? = null,
    val adCount: Int = 0,
    val coinCost: Int = 0,
)
