/*
 * Handles an arrears notice dialog's actions in the two-role chat. The button dismisses the dialog
 * and opens the VIP page, closing shows an interstitial for the dialog-close trigger, and the
 * native slot gets a bottom native ad.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ArrearsNoticeDialog

class VipDialogAfterUnlockTipListener(private val arrearsNoticeDialog: ArrearsNoticeDialog, private val activity: TwoChatActivity) : ArrearsNoticeDialog.TipListener {
    override fun button() {
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        AdShowManager.showIntersAd(
            activity,
            VipDialogAfterUnlockCloseAdDelegate(activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null nativeAdView throws NullPointerException at the !! before the ad is requested.
        AdShowManager.showNativeAd(activity, nativeAdView!!, VipDialogAfterUnlockNativeAdDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
    }
}
