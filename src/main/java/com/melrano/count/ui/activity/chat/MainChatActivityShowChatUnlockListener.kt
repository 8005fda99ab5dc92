/*
 * Maps the chat unlock dialog's buttons to actions chosen by type. With type 0, button1 shows a
 * reward ad through MainChatActivityShowChatUnlockButton1Delegate, and closing may offer the VIP
 * dialog. With type 1, button1 opens VipNewActivity. button2 opens the currency purchase dialog
 * whatever the type.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ChatUnlockDialog

class MainChatActivityShowChatUnlockListener(
    private val type: Int,
    private val activity: MainChatActivity,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    override fun close() {
        // Only type 0 for a non-VIP user leads to the VIP dialog; type 1 or a VIP user closes with
        // no action here.
        if (type == 0 && !App.isVIP) {
            activity.showVipDialogAfterUnlockClose()
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    override fun button1() {
        // Any type other than 0 or 1 makes button1 do nothing.
        when (type) {
            1 -> {
                activity.startActivity(
                    Intent(
                        activity,
                        VipNewActivity::class.java
                    )
                )
            }

            0 -> {
                AdShowManager.showRewardAd(
                    activity,
                    MainChatActivityShowChatUnlockButton1Delegate(
                        adGroupId,
                        activity,
                        activity.adsViewModel,
                        AdTrigger.AI_AGAIN_UNLOCK.value,
                        activity.loadingDialog
                    ) {
                        // Runs on any callback from the delegate, because its Boolean argument is
                        // not checked.
                        activity.viewModel.contentAiAdUnlockDetailAdd(
                            activity.aiAdConfigId,
                            "continue",
                            adGroupId,
                            "continue_chat"
                        )
                    },
                    false
                )
            }
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
