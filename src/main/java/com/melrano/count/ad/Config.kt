package com.melrano.count.ad

import com.melrano.count.data.model.remote.system.AdConfigData

/**
 * Ad SDK app keys and placement ids, empty until the backend's ad configuration arrives through
 * [setAdConfig].
 */
object Config {
    var appId = ""
    var appKey = ""
    var rewardPlacementID = ""
    var insertAdId = ""
    var feedPlacementID = ""
    var bannerAdId = ""
    var splashAdId = ""
    var csjSplashAdId = ""

    /** Takes every non-empty field of [config]; empty or missing ones keep their value. */
    fun setAdConfig(config: AdConfigData) {
        appId = pick(config.appId, appId)
        appKey = pick(config.appKey, appKey)
        rewardPlacementID = pick(config.rewardPlacementID, rewardPlacementID)
        insertAdId = pick(config.insertAdId, insertAdId)
        feedPlacementID = pick(config.feedPlacementID, feedPlacementID)
        bannerAdId = pick(config.bannerAdId, bannerAdId)
        splashAdId = pick(config.splashAdId, splashAdId)
        csjSplashAdId = pick(config.csjSplashAdId, csjSplashAdId)
    }

    private fun pick(new: String?, old: String) = if (new.isNullOrEmpty()) old else new
}
