// Stand-in for the cssky ad adapter SDK: revenue details of one ad impression.
package com.cssky.adadapter.model

class AdEcpmInfo {
    var adUniqueId: String? = null
    var adType: String? = null
    var placementId: String? = null
    var requestId: String? = null
    var ecpm: String? = null

    override fun toString() =
        "AdEcpmInfo(adUniqueId=$adUniqueId, adType=$adType, placementId=$placementId, requestId=$requestId, ecpm=$ecpm)"
}
