// Stand-in for the cssky splash SDK: settings of the front-ad screen, passed in fragment arguments.
package com.cssky.splash.data

import java.io.Serializable

class SplashAdData(
    val numberOfAds: Int,
    val imageJson: String?,
    val progressImageJson: String?,
    val imageAdCountJson: String?,
    val titleOfAds: String?,
    val isAdult: Boolean,
    val buttonCooldown: Long,
    val floatingTrafficDownloadUrl: String?,
    val floatingTrafficIcon: String?,
    val adultPromptText: String?,
) : Serializable
