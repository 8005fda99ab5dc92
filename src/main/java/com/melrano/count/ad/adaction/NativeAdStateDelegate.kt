/*
 * Reports a feed ad's request, show, click and close events to AdsViewModel.uploadAdBehavior,
 * using the FEED type code and Config.feedPlacementID as placement. Each callback with a non-null
 * payload overwrites adUniqueId, fills in a missing requestId with ksRequestId and uploads under
 * the matching AdBehavior type. groupId, triggerPoint, lookAdNum and isPreAd are fixed at
 * construction, so all events from one instance share them.
 */
package com.melrano.count.ad.adaction

import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdBehavior
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.Config
import com.melrano.count.common.enum_.AdType
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.mainHandler
import com.melrano.count.viewmodel.ads.AdsViewModel

import java.util.UUID

open class NativeAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1
) : FeedAdListener {

    /**
     * One value per delegate, written into every payload it reports.
     */
    private val adUniqueId = UUID.randomUUID().toString()
    /**
     * Substituted only when the SDK's requestId is null, empty or "0".
     */
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    /**
     * Creates the record itself, because the SDK has passed no AdEcpmInfo before a request.
     */
    fun onAdRequest() {
        val adEcpmInfo = AdEcpmInfo().also {
            it.adUniqueId = adUniqueId
        }
        adEcpmInfo.adType = AdType.FEED.code.toString()
        adEcpmInfo.placementId = Config.feedPlacementID
        LogUtil.d("NativeAdStateDelegate", "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_REQUEST.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // A null payload from the SDK is ignored, with no log and no upload.
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        // A requestId of "0" becomes ksRequestId, while any other non-empty value is uploaded
        // unchanged.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("NativeAdStateDelegate", "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLICK.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("NativeAdStateDelegate", "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // Delayed 100 ms on mainHandler, so the show upload can arrive after a click reported
        // within that window.
        mainHandler.postDelayed({
            viewModel.uploadAdBehavior(
                groupId, triggerPoint, AdBehavior.AD_SHOW.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
            )
        }, 100)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d("NativeAdStateDelegate", "onClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLOSE.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }
}
