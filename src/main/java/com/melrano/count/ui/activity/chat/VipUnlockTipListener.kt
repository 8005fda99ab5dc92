/*
 * Listener for ArrearsNoticeDialog in ThereChatActivity. Its button dismisses the dialog and opens
 * VipNewActivity. Close shows an interstitial through VipCloseAdDelegate, and the native slot gets
 * a native ad through VipNativeAdDelegate.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ArrearsNoticeDialog

internal class VipUnlockTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: ThereChatActivity
) :
    ArrearsNoticeDialog.TipListener {
    override fun button() {
        // The dialog is dismissed before the VIP screen starts.
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        // Close does not dismiss the dialog here, and App.isVIP() is handed to AdShowManager with
        // the delegate.
        AdShowManager.showIntersAd(
            activity,
            VipCloseAdDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            App.isVIP()
        )
    }

    /**
     * The view must be non-null, because the !! throws NullPointerException on null.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // VIP续费弹窗底部原生
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            VipNativeAdDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }

}
