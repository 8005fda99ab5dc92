/*
 * Handles the post-unlock arrears notice dialog for GroupChatActivity. Its button dismisses the
 * dialog and opens the VIP page, closing shows an interstitial, and the bottom slot gets a native
 * ad. Each ad call passes App.isVIP().
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ArrearsNoticeDialog

class VipAfterUnlockTipListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: GroupChatActivity
) : ArrearsNoticeDialog.TipListener {

    override fun button() {
        arrearsNoticeDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun close() {
        // Unlike the chat unlock dialog's close, no VIP check picks another path here.
        AdShowManager.showIntersAd(
            activity,
            VipAfterUnlockCloseInterstitialDelegate(adsViewModel = activity.adsViewModel, trigger = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // A null nativeAdView throws at the non-null assertion.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            VipAfterUnlockNativeAdDelegate(adsViewModel = activity.adsViewModel, trigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }
}
