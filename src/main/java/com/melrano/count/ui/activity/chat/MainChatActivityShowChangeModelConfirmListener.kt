/*
 * Confirms a chat mode change: dismisses the tip dialog, saves the chosen type for the current
 * character, then closes the mode dialog if one is set.
 */
package com.melrano.count.ui.activity.chat

import android.widget.FrameLayout
import com.melrano.count.ui.dialog.TipDialog3

class MainChatActivityShowChangeModelConfirmListener(
    private val tipDialog: TipDialog3,
    private val activity: MainChatActivity,
    private val type: Int
) : TipDialog3.TipListener {

    override fun confirm() {
        tipDialog.dismiss()
        // A non-numeric aiAdConfigId such as "abc" gives null from toIntOrNull, so 0 is saved as
        // the id.
        activity.viewModel.chatModeSave(activity.aiAdConfigId.toIntOrNull() ?: 0, type)
        activity.changeModelDialog?.dismiss()
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
