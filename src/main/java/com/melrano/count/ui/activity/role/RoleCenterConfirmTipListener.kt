/*
 * Bridges a TipDialog3 to RoleCenterActivity: confirming closes the dialog and runs the supplied
 * callback, and the dialog's native ad slot is filled via AdShowManager.
 */
package com.melrano.count.ui.activity.role

import android.widget.FrameLayout

import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ui.dialog.TipDialog3

internal class RoleCenterConfirmTipListener(
    private val tipDialog: TipDialog3,
    private val onConfirm: () -> Unit,
    private val activity: RoleCenterActivity,
) : TipDialog3.TipListener {

    override fun confirm() {
        // The dialog is dismissed before onConfirm runs, so the callback acts with it already
        // closed.
        tipDialog.dismiss()
        onConfirm()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // If the dialog offers no ad container, nothing is shown.
        nativeAdView?.let {
            AdShowManager.showNativeAd(
                activity,
                it,
                object : NativeAdStateDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                ) {},
                App.isVIP()
            )
        }
    }
}
