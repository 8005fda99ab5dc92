package com.melrano.count.ui.activity.chat

import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.manage.VestChatModeManager
import com.melrano.count.ui.dialog.chat.VestChatModeDialog

/**
 * Listener for the vest mode dialog interactions in [MainChatActivity].
 *
 * @param dialog The dialog containing vest mode options.
 * @param activity Host activity used as context and for showing related dialogs.
 */
class MainChatActivityVestModeListener(
    private val dialog: VestChatModeDialog,
    private val activity: MainChatActivity,
) : VestChatModeDialog.TipListener {

    /**
     * Called when the selected vest mode is locked and requires VIP access.
     *
     * Dismisses the current dialog and triggers the VIP unlock prompt in [activity].
     */
    override fun vipLocked() {
        // The mode dialog closes before the VIP prompt opens, so the two dialogs are never
        // stacked.
        dialog.dismiss()
        activity.showVestLimitGuideDialog()
    }

    /**
     * Saves the selected vest mode, shows a toast and dismisses the mode dialog.
     *
     * @param mode The selected mode to persist.
     */
    override fun save(mode: Int) {
        VestChatModeManager.saveSelectedMode(activity, mode)
        ToastUtil.showMessage("模式更换成功")
        // Dismisses through the activity's reference and only while it is showing, so it does
        // nothing if that dialog is null or already closed.
        activity.vestChatModeDialog?.takeIf { it.isShowing }?.dismiss()
    }
}
