/*
 * Reports a banner ad's request, show, click and close events to AdsViewModel.uploadAdBehavior,
 * one upload per event. onAdRequest builds its own AdEcpmInfo. The listener callbacks take the
 * object the SDK passes in, stamp it with this instance's ids and upload it under the matching
 * AdBehavior type. Every upload from one instance carries the same groupId, triggerPoint,
 * lookAdNum and isPreAd, so the events of one delegate share those fields.
 */
package com.melrano.count.ad.adaction

import com.cssky.adadapter.listener.BannerAdListener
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

open class BannerAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = -1
) : BannerAdListener {
    /**
     * Created once per delegate, so every event this instance reports carries the same adUniqueId,
     * and a new delegate means a new id.
     */
    private val adUniqueId = UUID.randomUUID().toString()
    /**
     * Fallback request id, written into a callback's payload only when the SDK supplies none.
     */
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    /**
     * No SDK data exists yet, so the record holds only the unique id, the banner type code and
     * Config.bannerAdId as placement.
     */
    fun onAdRequest() {
        val adEcpmInfo = AdEcpmInfo().also {
            it.adUniqueId = adUniqueId
        }
        adEcpmInfo.adType = AdType.BANNER.code.toString()
        adEcpmInfo.placementId = Config.bannerAdId
        LogUtil.d("BannerAdStateDelegate", "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_REQUEST.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    } 

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // A null payload is dropped: nothing is logged or uploaded for that event.
        if (adEcpmInfo == null) {
            return
        }
        LogUtil.d("BannerAdStateDelegate", "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        // A null, empty or "0" requestId counts as missing and becomes ksRequestId; a requestId of
        // "abc" is kept as it is.
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLICK.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        LogUtil.d("BannerAdStateDelegate", "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        // The show upload runs 100 ms later on mainHandler, so a click or close reported within
        // that window is uploaded first; the lambda holds the same mutable adEcpmInfo.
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
        LogUtil.d("BannerAdStateDelegate", "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, AdBehavior.AD_CLOSE.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }
}
