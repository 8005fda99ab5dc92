/*
 * Handles the chat unlock dialog's callbacks for GroupChatActivity, with type choosing the first
 * button's action. Type 1 opens the VIP page, type 0 runs a reward ad that records a continue
 * unlock, and any other type makes the first button do nothing. The second button opens the
 * currency purchase dialog. Closing shows either a VIP dialog or an interstitial, and the dialog's
 * bottom slot gets a native ad. Each ad call passes App.isVIP() as its last argument.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ChatUnlockDialog

class ChatUnlockDialogTipListener (
    private val type: Int,
    private val activity: GroupChatActivity,
    private val aiId:String,
    private val adGroupId:String
) : ChatUnlockDialog.TipListener{
    override fun button1() {
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if(type == 0) {
           // The reward callback records a continue unlock for aiId and does not check its Boolean.
           AdShowManager.showRewardAd(
                activity,
                ChatUnlockRewardAdDelegate(
                    adGroupId,
                    activity,
                    activity.adsViewModel,
                    AdTrigger.AI_AGAIN_UNLOCK.value,
                    activity.loadingDialog,
                    success = {
                        activity.viewModel.contentAiAdUnlockDetailAdd(aiId, "continue", adGroupId, "continue_chat")
                    }
                ),
                false
            )
        }
    }

    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    override fun close() {
        // Only type 0 for a non-VIP user swaps the interstitial for the VIP dialog; every other
        // case, including type 0 for a VIP user, falls through to the interstitial.
        if (type == 0) {
            if (!App.isVIP()) {
                activity.showVipDialogAfterUnlockClose()
                return
            }
        }
        AdShowManager.showIntersAd(
            activity,
            ChatUnlockCloseInterstitialDelegate(adsViewModel = activity.adsViewModel, trigger = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
            App.isVIP()
        )
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must not be null, since a null view throws at the assertion.
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ChatUnlockNativeAdDelegate(adsViewModel = activity.adsViewModel, trigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value),
            App.isVIP()
        )
    }
}
