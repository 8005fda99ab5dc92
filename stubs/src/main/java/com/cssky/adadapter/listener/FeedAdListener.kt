// Stand-in for the cssky ad adapter SDK: events of a native feed ad.
package com.cssky.adadapter.listener

import com.cssky.adadapter.model.AdEcpmInfo

interface FeedAdListener {
    fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {}
    fun onAdLoadError(errorCode: Int, errorMsg: String) {}
}
