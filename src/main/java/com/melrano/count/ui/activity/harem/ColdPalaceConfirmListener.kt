/*
 * Handles the confirm button of the cold palace second confirmation dialog. On confirm it sets the
 * shared confirmed flag, logs the click, dismisses the dialog and then runs the caller's onConfirm
 * action. It also fills the dialog's native ad slot when one is supplied.
 */
package com.melrano.count.ui.activity.harem

import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ui.dialog.TipDialog3
import kotlin.jvm.internal.Ref

/** 打入冷宫二次确认弹窗监听器 */
class ColdPalaceConfirmListener(
    private val confirmed: Ref.BooleanRef,
    private val activity: HaremGameListActivity,
    private val dialog: TipDialog3,
    private val onConfirm: () -> Unit
) : TipDialog3.TipListener {
    override fun confirm() {
        // The shared flag is set before the dismissal, so anything that reads it after the dialog
        // closes sees the confirmation.
        confirmed.element = true
        activity.trackEvent("cold_palace_confirm", "userClick", "打入冷宫二次确认-确定", "target=cold_palace")
        dialog.dismiss()
        onConfirm()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null slot leaves nowhere to show the ad, so nothing is requested.
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            object : NativeAdStateDelegate(
                App.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {},
            App.isVIP
        )
    }
}
