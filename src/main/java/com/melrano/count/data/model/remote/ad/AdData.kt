package com.melrano.count.data.model.remote.ad

/**
 * Front-ad settings: shown when [statusType] is "3" and [numberOfAds] is above 0; [isMinor] "0"
 * marks an adult audience.
 */
data class AdData(
    val statusType: String? = null,
    val numberOfAds: Int = 0,
    val imageJson: String? = null,
    val progressImageJson: String? = null,
    val imageAdCountJson: String? = null,
    val titleOfAds: String? = null,
    val isMinor: String? = null,
    val buttonCooldown: Long? = null,
    val floatingTrafficDownloadUrl: String? = null,
    val floatingTrafficIcon: String? = null,
    val adultPromptText: String? = null,
)
