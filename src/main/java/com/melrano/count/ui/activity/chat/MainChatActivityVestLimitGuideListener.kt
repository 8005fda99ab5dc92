package com.melrano.count.ui.activity.chat

import android.content.Intent

import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.manage.BehaviorTracker
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.VestPromptDialog

/**
 * Listener for the vest limit guide dialog shown in [MainChatActivity].
 *
 * Handles vest limit operations such as logging and redirecting to VIP page.
 *
 * @param dialog The dialog currently displaying messages.
 * @param activity The host activity for event and navigation handling.
 */
class MainChatActivityVestLimitGuideListener(
    private val dialog: VestPromptDialog,
    private val activity: MainChatActivity
) : VestPromptDialog.TipListener {

    /**
     * Dismisses the dialog when the left button is clicked.
     */
    override fun leftClick() {
        dialog.dismiss()
    }

    /**
     * Dismisses the dialog when it is closed.
     */
    override fun close() {
        dialog.dismiss()
    }

    /**
     * Tracks the VIP click and opens the VIP page.
     */
    override fun rightClick() {
        // Closing first keeps the prompt from staying open behind the VIP page.
        dialog.dismiss()
        BehaviorTracker.track(BehaviorTrigger.AI_CHAT_GUIDE_VIP_CLICK,
            "userClick", "聊天页", "")

        // Started for a result, so the VIP page's outcome returns to the activity under request
        // code 1002.
        activity.startActivityForResult(
            Intent(activity, VipNewActivity::class.java),
            1002
        )
    }
}
