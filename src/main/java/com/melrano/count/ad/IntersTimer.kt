package com.melrano.count.ad

import com.melrano.count.App
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.common.utils.mainHandler

/**
 * Shows an interstitial every [INTERVAL_MS] while the app is in the foreground. Each shown ad
 * cancels the countdown, and its close starts it again.
 */
object IntersTimer {
    private const val INTERVAL_MS = 60_000L

    private val fire = Runnable {
        AdShowManager.showIntersAd(
            App.currentActivity,
            IntersAdStateDelegate(App.getAdsViewModel(), AdTrigger.AI_GROUND_RETURN_SHOW_INTERS.value, startTimer = true),
            App.isVIP()
        )
    }

    /** (Re)starts the countdown. */
    fun start() {
        mainHandler.removeCallbacks(fire)
        mainHandler.postDelayed(fire, INTERVAL_MS)
    }

    fun cancel() {
        mainHandler.removeCallbacks(fire)
    }
}
