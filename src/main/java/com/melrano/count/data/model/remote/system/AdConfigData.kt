package com.melrano.count.data.model.remote.system

/** Ad SDK keys and placement ids sent by the backend with the configuration. */
data class AdConfigData(val id: String? = null, val appId: String? = null, val appKey: String? = null, val rewardPlacementID: String? = null, val insertAdId: String? = null, val feedPlacementID: String? = null, val bannerAdId: String? = null, val splashAdId: String? = null, val csjSplashAdId: String? = null)
