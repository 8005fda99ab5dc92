package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout

import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ArrearsNoticeDialog

/**
 * Listener for VIP unlock dialog interactions in [MainChatActivity].
 *
 * @param arrearsNoticeDialog The dialog displaying VIP upgrade options.
 * @param activity The host activity for navigation.
 */
class MainChatActivityVipUnlockCloseListener(
    private val arrearsNoticeDialog: ArrearsNoticeDialog,
    private val activity: MainChatActivity
) : ArrearsNoticeDialog.TipListener {

    /**
     * No ad view is attached here; the passed view is ignored.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
    }

    override fun close() {
    }

    /**
     * Dismisses the dialog and navigates to the VIP page when the CTA button is pressed.
     */
    override fun button() {
        arrearsNoticeDialog.dismiss()
        // Unlike the vest limit prompt, this start asks for no result, so the activity gets no
        // callback when the VIP page closes.
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }
}
