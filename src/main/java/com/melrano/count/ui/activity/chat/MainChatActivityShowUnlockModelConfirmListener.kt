/*
 * Handles confirmation of the tip about unlocking a mode: the tip dialog is dismissed before
 * TaskActivity is started from MainChatActivity, and native ad views are ignored.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.ui.activity.TaskActivity
import com.melrano.count.ui.dialog.TipDialog3

class MainChatActivityShowUnlockModelConfirmListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity
) : TipDialog3.TipListener {

    override fun confirm() {
        tipDialog.dismiss()
        activity.startActivity(Intent(activity, TaskActivity::class.java))
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
