// Stand-in for the cssky ad adapter SDK: app credentials and ad unit ids per ad kind.
package com.cssky.adadapter.config

class PlacementID(
    val appId: String,
    val appKey: String,
    val rewardUnitId: String,
    val insertUnitId: String,
    val nativeUnitId: String,
    val bannerUnitId: String,
    val splashUnitId: String,
    val openingAdUnitId: String,
)
