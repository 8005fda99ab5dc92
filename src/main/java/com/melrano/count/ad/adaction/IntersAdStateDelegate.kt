/*
 * Reports an interstitial ad's request, show, click, skip and close events to
 * AdsViewModel.uploadAdBehavior, and ties them to IntersTimer and an optional loading dialog. Each
 * callback with a non-null payload stamps the incoming AdEcpmInfo with this instance's unique id,
 * fills in a missing request id and uploads it with a blank group id. Showing an ad cancels
 * IntersTimer. Closing it starts the timer again only when startTimer is true, so the timer stays
 * stopped while an ad is on screen.
 */
package com.melrano.count.ad.adaction

import android.app.Dialog

import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdBehavior
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.Config
import com.melrano.count.ad.IntersTimer
import com.melrano.count.common.enum_.AdType
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.mainHandler
import com.melrano.count.viewmodel.ads.AdsViewModel

import java.util.UUID

open class IntersAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,
    /**开始计时下一个插屏广告*/
    private val startTimer: Boolean = false
) : InterstitialAdListener {
    private val TAG = "IntersAdStateDelegate"
    /**
     * Protected, so subclasses can report events under the same id that this delegate uses.
     */
    protected val adUniqueId = UUID.randomUUID().toString()
    /**
     * Used as the request id whenever the SDK passes a null, empty or "0" one.
     */
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    /**
     * Builds the request record itself, with the interstitial type code and Config.insertAdId as
     * placement, because no SDK payload exists at this point.
     */
    fun onAdRequest() {
        val adEcpmInfo = AdEcpmInfo().also {
            it.adUniqueId = adUniqueId
        }
        adEcpmInfo.adType = AdType.INTERSTITIAL.code.toString()
        adEcpmInfo.placementId = Config.insertAdId
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_REQUEST.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        // Runs only for a non-null payload, so a show callback with null leaves the timer running
        // and the dialog open.
        IntersTimer.cancel()
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // The dialog closes only once an ad is actually shown; if the show never arrives, nothing
        // in this class dismisses it.
        loadingDialog?.dismiss()
        // The show upload is posted 100 ms later on mainHandler, so an event reported within that
        // window can be uploaded before it.
        mainHandler.postDelayed({
            viewModel.uploadAdBehavior(
                "", triggerPoint, AdBehavior.AD_SHOW.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
            )
        }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_CLICK.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onSkippedVideo(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onSkippedVideo -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // A skipped video is reported as its own AD_SKIP behavior rather than as a close.
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_SKIP.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        if (adEcpmInfo == null) {
            return
        }
        adEcpmInfo.adUniqueId = adUniqueId
        if (adEcpmInfo.requestId.isNullOrEmpty() || adEcpmInfo.requestId == "0") {
            adEcpmInfo.requestId = ksRequestId
        }
        LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        viewModel.uploadAdBehavior(
            "", triggerPoint, AdBehavior.AD_CLOSE.type, App.instance.packageName, lookAdNum, isPreAd, adEcpmInfo
        )
        // Restarts only after the close upload is issued; with startTimer false, the timer
        // cancelled in onAdShow stays stopped.
        if (startTimer) {
            IntersTimer.start()
        }
    }

    override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {

    }
}
