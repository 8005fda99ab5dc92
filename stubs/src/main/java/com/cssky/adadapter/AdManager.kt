// Stand-in for the cssky ad adapter SDK: no ads are loaded; shows report their callbacks at once on the main looper.
package com.cssky.adadapter

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.cssky.adadapter.config.AdConfig
import com.cssky.adadapter.config.AdPlatformType
import com.cssky.adadapter.listener.AdSdkInitCallback
import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import java.util.UUID

object AdManager {
    private val main = Handler(Looper.getMainLooper())
    private var config: AdConfig? = null

    fun init(app: Application, platform: AdPlatformType, config: AdConfig, callback: AdSdkInitCallback) {
        this.config = config
        main.post { callback.onAdInitSuccess() }
    }

    fun loadRewardAd(activity: Activity) {}

    fun loadInterstitialAd(activity: Activity) {}

    fun showRewardAd(activity: Activity, listener: RewardAdListener) {
        val c = config ?: return notInit(listener::onAdLoadError)
        val info = info(c.placement.rewardUnitId, "reward")
        val id = UUID.randomUUID().toString()
        main.post {
            listener.onAdShow(info, id)
            listener.onVideoComplete(info, id)
            listener.onReward(info, id, true, 0, null)
            listener.onAdClose(info, id)
        }
    }

    fun showInterstitialAd(activity: Activity, listener: InterstitialAdListener) {
        val c = config ?: return notInit(listener::onAdLoadError)
        val info = info(c.placement.insertUnitId, "interstitial")
        val id = UUID.randomUUID().toString()
        main.post {
            listener.onAdShow(info, id)
            listener.onVideoComplete(info, id)
            listener.onAdClose(info, id)
        }
    }

    fun showFeedAd(activity: Activity, container: ViewGroup, listener: FeedAdListener) {
        val c = config ?: return notInit(listener::onAdLoadError)
        showPlaceholder(container, info(c.placement.nativeUnitId, "feed")) { i, t -> listener.onAdShow(i, t) }
    }

    fun showBannerAd(activity: Activity, container: ViewGroup, listener: BannerAdListener) {
        val c = config ?: return notInit(listener::onAdLoadError)
        showPlaceholder(container, info(c.placement.bannerUnitId, "banner")) { i, t -> listener.onAdShow(i, t) }
    }

    private fun notInit(onError: (Int, String) -> Unit) {
        main.post { onError(-1, "not init") }
    }

    private fun showPlaceholder(container: ViewGroup, info: AdEcpmInfo, onShow: (AdEcpmInfo, String) -> Unit) {
        val id = UUID.randomUUID().toString()
        main.post {
            container.addView(TextView(container.context).apply { text = "AD" })
            onShow(info, id)
        }
    }

    private fun info(unitId: String, type: String) = AdEcpmInfo().apply {
        placementId = unitId
        adType = type
        requestId = UUID.randomUUID().toString()
        ecpm = "0"
    }
}
