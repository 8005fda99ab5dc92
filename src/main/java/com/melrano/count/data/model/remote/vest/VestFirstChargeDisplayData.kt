package com.melrano.count.data.model.remote.vest

/** Whether the first-charge gift entry shows, and whether the user has bought it. */
data class VestFirstChargeDisplayData(
    val showEntry: Boolean = false,
    val purchased: Boolean = false,
    val giftPackage: VestGiftPackageData? = null,
)

/** The member package sold as the first-charge gift. */
data class VestGiftPackageData(val memberPackageId: Long = 0)
