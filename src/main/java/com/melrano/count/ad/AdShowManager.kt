package com.melrano.count.ad

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.cssky.adadapter.AdManager
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate

/**
 * Entry point for showing ads: reports the request through the delegate, then asks the SDK.
 * Nothing shows on a missing or finishing activity; VIPs get no interstitial or native ads.
 */
object AdShowManager {

    /** The user asked for this ad, so it plays for VIPs too; [reInitAd] is not consulted. */
    fun showRewardAd(activity: Activity, rewardCallback: RewardAdStateDelegate, reInitAd: Boolean) {
        if (activity.isFinishing) return
        rewardCallback.onAdRequest()
        AdManager.showRewardAd(activity, rewardCallback)
    }

    /** [context] must be an Activity; the ad is added to [adContainer]. */
    fun showNativeAd(context: Context, adContainer: FrameLayout, delegate: NativeAdStateDelegate, isVip: Boolean) {
        val activity = context as? Activity ?: return
        if (isVip || activity.isFinishing) return
        delegate.onAdRequest()
        AdManager.showFeedAd(activity, adContainer, delegate)
    }

    fun showIntersAd(activity: Activity?, delegate: IntersAdStateDelegate, isVip: Boolean) {
        if (activity == null || isVip || activity.isFinishing) return
        delegate.onAdRequest()
        AdManager.showInterstitialAd(activity, delegate)
    }

    fun preRewardAd(activity: Activity) {
        AdManager.loadRewardAd(activity)
    }

    fun preIntersAd(activity: Activity) {
        AdManager.loadInterstitialAd(activity)
    }
}
