// Stand-in for the cssky ad adapter SDK: platform and placement settings passed to AdManager.init.
package com.cssky.adadapter.config

class AdConfig(val platform: AdPlatformType, val placement: PlacementID)
