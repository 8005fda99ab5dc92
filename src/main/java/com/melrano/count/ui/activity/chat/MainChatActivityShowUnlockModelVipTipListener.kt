/*
 * Handles confirmation of the VIP tip for a mode: it dismisses the tip dialog, then starts
 * VipNewActivity from MainChatActivity; native ad views are ignored.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.TipDialog3

class MainChatActivityShowUnlockModelVipTipListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity
) : TipDialog3.TipListener {

    override fun confirm() {
        tipDialog.dismiss()
        activity.startActivity(Intent(activity, VipNewActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
