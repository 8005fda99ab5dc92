package com.melrano.count.ad.adaction

import android.app.Dialog
import android.os.Bundle
import com.cssky.adadapter.listener.RewardAdListener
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

/**
 * Reports one rewarded ad's lifecycle to AdsViewModel and records whether a valid reward arrived.
 * All events from one instance share groupId, adUniqueId and lookAdNum, so use a new instance per
 * ad. [onResult] is called on close only when a valid reward arrived, since callers grant on it.
 */
open class RewardAdStateDelegate(
    protected val viewModel: AdsViewModel,
    private val triggerPoint: String,
    private val groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    private val isPreAd: Boolean = false,
    private val lookAdNum: Int = 0,
    private val loadingDialog: Dialog? = null,
    private val onResult: ((Boolean) -> Unit)? = null
) : RewardAdListener {
    private val TAG = "RewardAdStateDelegate"
    private val adUniqueId = UUID.randomUUID().toString()
    /** Request id used whenever the SDK's requestId is null, empty or "0". */
    private val ksRequestId = AdIdGenerator.generateIdForKS()

    /** True once the SDK reported a valid reward for this ad. */
    @get:JvmName("rewardArrived")
    var isRewardArrived = false
        protected set

    /** The same as [isRewardArrived], in the call form most delegates use. */
    fun isRewardArrived(): Boolean = isRewardArrived

    fun onAdRequest() {
        val adEcpmInfo = AdEcpmInfo().also {
            it.adUniqueId = adUniqueId
        }
        adEcpmInfo.adType = AdType.REWARD.code.toString()
        adEcpmInfo.placementId = Config.rewardPlacementID
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        upload(AdBehavior.AD_REQUEST, adEcpmInfo)
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        loadingDialog?.dismiss()
        val info = fill(adEcpmInfo) ?: return
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $info, transId: $transId")
        // The upload waits 100 ms, so a click within that time is uploaded before the show.
        mainHandler.postDelayed({ upload(AdBehavior.AD_SHOW, info) }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val info = fill(adEcpmInfo) ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $info, transId: $transId")
        upload(AdBehavior.AD_CLICK, info)
    }

    /** Only a valid reward counts; the reward itself is not uploaded. */
    override fun onReward(
        adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?
    ) {
        LogUtil.d(TAG, "onReward -> valid: $isRewardValid, transId: $transId")
        if (isRewardValid) {
            isRewardArrived = true
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        fill(adEcpmInfo)?.let {
            LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $it, transId: $transId")
            upload(AdBehavior.AD_CLOSE, it)
        }
        if (isRewardArrived) onResult?.invoke(true)
    }

    /** The ad never shows, so the loading dialog goes and no result is reported. */
    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e(TAG, "onAdLoadError -> $errorCode: $errorMsg")
        loadingDialog?.dismiss()
    }

    private fun fill(adEcpmInfo: AdEcpmInfo?): AdEcpmInfo? = adEcpmInfo?.apply {
        adUniqueId = this@RewardAdStateDelegate.adUniqueId
        if (requestId.isNullOrEmpty() || requestId == "0") {
            requestId = ksRequestId
        }
    }

    private fun upload(behavior: AdBehavior, adEcpmInfo: AdEcpmInfo) {
        viewModel.uploadAdBehavior(
            groupId, triggerPoint, behavior.type, App.getInstance().packageName, lookAdNum, isPreAd, adEcpmInfo
        )
    }
}
